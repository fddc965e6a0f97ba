package com.obtedor.aloremote;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.aloremote.Util.Category;
import com.obtedor.aloremote.Util.CategoryClickListener;

import java.util.List;

/**
 * Single-selection list of subcategories; only the selected row is drawn filled.
 */
public class SubCatsAdapter extends RecyclerView.Adapter<SubCatsAdapter.SubCatViewHolder> {
    /**
     * -1 means no row is selected.
     */
    int selectedPosition = -1;
    private LayoutInflater inflater;
    private List<Category> items; //Data list
    private Context context; //Context
    CategoryClickListener listener;

    public SubCatsAdapter(Context ctx, List<Category> list,CategoryClickListener l) {
        // With a null ctx nothing is stored, so getItemCount reports 0.
        if (ctx != null) {
            inflater = LayoutInflater.from(ctx); //Inflates the cell layout from xml when needed
            this.items = list; //Items in the above list are referenced in the adapter
            this.context = ctx; //Context will be used to load the cell background (colors)
            this.listener=l;
        }
    }
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size(); //Simply return the number of items in the list
        }
    }

    @Override
    public void onBindViewHolder(SubCatViewHolder holder, int position) {
        final Category item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // Both branches set background and text colour, because recycled holders keep whatever the
        // last bind left.
        if(selectedPosition==position){
            holder.titleView.setBackgroundResource(R.drawable.round_subcats_fill);
            holder.titleView.setTextColor(Color.WHITE);
        }else{
            holder.titleView.setBackgroundResource(R.drawable.round_subcats);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.productha_subcats_selected));

        }
    }

    @Override
    public SubCatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sub_cats_row, parent, false);
        return new SubCatViewHolder(view);
    }

    class SubCatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;

        public SubCatViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.onvan);
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition can return -1 (RecyclerView.NO_POSITION) during a layout
                // change; items.get then throws and the catch skips the selection, the listener
                // and the rebind.
                int position=getAdapterPosition();
                Category item = items.get(position);
                selectedPosition=position;
                {
                    listener.onCategorySelected(item.getId());
                }
                // A full rebind is needed so the previously selected row also loses its highlight.
                notifyDataSetChanged();
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Changes the highlight without calling the listener.
     */
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
