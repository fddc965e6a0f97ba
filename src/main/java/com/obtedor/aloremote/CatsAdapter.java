/*
 * Shows a list of categories in a RecyclerView and opens a screen for the tapped one. Each row has
 * a title in the app typeface and an image loaded by Glide from the server's Opitures folder. The
 * constructor used decides selectMode and which set of Glide corner options exists. The public
 * twoColumn flag picks the row layout when rows are created and the routing rules on click. A
 * click builds an Intent whose target depends on twoColumn, selectMode, the category's id and
 * subcount, and settings read through AppUtils and resources.
 */
package com.obtedor.aloremote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.obtedor.aloremote.Util.Category;
import com.obtedor.aloremote.Util.CategoryClickListener;

import java.util.List;

public class CatsAdapter extends RecyclerView.Adapter<CatsAdapter.CatViewHolder> {
    private LayoutInflater inflater;
    private List<Category> items;
    private Context context;
    private Typeface typeface;
    private RequestOptions glideOptions;
    private RequestOptions glideOptionsAlt;
    /**
     * True only after the two-argument constructor, the only one that builds glideOptions. It
     * picks those options in onBindViewHolder and the selection routing in onClick; the
     * three-argument constructor leaves it false and builds only glideOptionsAlt.
     */
    Boolean selectMode = false;


    /**
     * Read in onCreateViewHolder and onClick, so set it before the RecyclerView creates rows; rows
     * already inflated keep the layout they were made with.
     */
    public Boolean twoColumn = false;


    public CatsAdapter(Context ctx, List<Category> list) {
        // With a null context nothing is assigned, items stays null, getItemCount returns 0 and no
        // rows are ever created.
        if (ctx != null) {
            selectMode = true;
            inflater = LayoutInflater.from(ctx);
            this.items = list;
            this.context = ctx;

            typeface = AppUtils.getTypeface(context);

            float radius = context.getResources().getDimension(R.dimen.cats_corner_radtio);

            // GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left, so
            // after the center crop only the two top corners are rounded.
            glideOptions = new RequestOptions()
                    .dontAnimate()
                    .transforms(new CenterCrop(), new GranularRoundedCorners(radius, radius, 0, 0));
        }
    }
    public CatsAdapter(Context ctx, List<Category> list, CategoryClickListener l) {
        if (ctx != null) {
            inflater = LayoutInflater.from(ctx);
            this.items = list;
            this.context = ctx;

            typeface = AppUtils.getTypeface(context);

            float radius = context.getResources().getDimension(R.dimen.cats_corner_radtio);

            // Radius goes to top-left and bottom-right only, giving diagonally rounded corners.
            glideOptionsAlt =  new RequestOptions()
                    .dontAnimate()
                    .transforms(new CenterCrop(), new GranularRoundedCorners(radius, 0, radius, 0));

        }
    }
    @Override
    public int getItemCount() {
        if(items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(CatViewHolder holder, int position) {
        final Category item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // Names shorter than three characters, such as an empty string, count as no image and show
        // the bundled logo. A name containing gif anywhere is loaded as an animated GIF with no
        // crop or rounding.
        if (item.getImage().length() < 3) {
            //no image
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo));
        } else if (item.getImage().contains("gif")) {
            //gif image
            RequestBuilder<GifDrawable> requestBuilder = Glide.with(context)
                    .asGif();
            requestBuilder.load(context.getString(R.string.url) + "Opitures/" + item.getImage())
                    .into(holder.imageView);
        } else {
            //regular image
            if (selectMode) {
                // Each constructor builds only one option set, and selectMode always matches the
                // one that exists.
                Glide.with(context)
                        .load(context.getString(R.string.url) + "Opitures/" + item.getImage())
                        .apply(glideOptions)
                        .into(holder.imageView);
            } else
            {
                Glide.with(context)
                        .load(context.getString(R.string.url) + "Opitures/" + item.getImage())
                        .apply(glideOptionsAlt)
                        .into(holder.imageView);
            }
        }
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if(twoColumn) {
            view = inflater.inflate(R.layout.cat_row_2col, parent, false);
        } else {
            view = inflater.inflate(R.layout.cat_row2, parent, false);
        }

        return new CatViewHolder(view);
    }

    class CatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView imageView;

        public CatViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.onvan);
            titleView.setTypeface(typeface);
            imageView = view.findViewById(R.id.image);
        }

        @Override
        public void onClick(View v) {
            Category item = items.get(getAdapterPosition());
            Intent intent;

            // A category with id "0" opens LandingActivity with no extras. Every other id goes
            // through one of three routings, with twoColumn tested before selectMode.
            if (item.getId().equals("0")) {
                intent = new Intent(context, LandingActivity.class);
            } else {
                if (twoColumn) {
                    // In two-column mode, a multi-vendor app with the shops list enabled opens
                    // Shops whatever the subcount. Here snapCategory is tested before digi style,
                    // the reverse of the selectMode branch. Example: not multi-vendor, subcount
                    // "3", snapCategory false, digi style true gives Products.
                    if(AppUtils.isMultiVendor(context) && AppUtils.showShopsList(context)) {
                        intent = new Intent(context, Shops.class);
                    } else if(item.getSubCount().equals("0")) {
                        intent = new Intent(context, Products.class);
                    } else  if(context.getResources().getBoolean(R.bool.snapCategory)){
                        intent = new Intent(context, CatsProds.class);
                    }
                    else if(AppUtils.isDigiStyle(context)) {
                        intent = new Intent(context, Products.class);
                    } else {
                        intent = new Intent(context, Cats.class);
                    }
                    intent.putExtra("catId", item.getId());
                } else if(selectMode) {
                    // Same shape as the two-column branch, but leaf categories open Productha and
                    // digi style wins over snapCategory.
                    if(AppUtils.isMultiVendor(context) && AppUtils.showShopsList(context)) {
                        intent = new Intent(context, Shops.class);
                    } else if(item.getSubCount().equals("0")) {
                        intent = new Intent(context, Productha.class);
                    } else if(AppUtils.isDigiStyle(context)) {
                        intent = new Intent(context, Cats_digi.class);
                    } else if (context.getResources().getBoolean(R.bool.snapCategory)) {
                        intent = new Intent(context, CatsProds.class);
                    } else {
                        intent = new Intent(context, Subcats.class);
                    }
                    intent.putExtra("catId", item.getId());
                } else {
                    // Single-column rows outside select mode ignore subcount and vendor settings.
                    // They pass the parent's id as catId and this item's id as chooseId.
                    if(AppUtils.isDigiStyle(context)) {
                        intent = new Intent(context, Cats_digi.class);
                    } else if(context.getResources().getBoolean(R.bool.snapCategory)) {
                        intent = new Intent(context, CatsProds.class);
                    } else {
                        intent = new Intent(context, Productha.class);
                    }
                    intent.putExtra("catId", item.getParentId());
                    intent.putExtra("chooseId", item.getId());
                }
                // Every target except LandingActivity gets the title as onvan.
                intent.putExtra("onvan", item.getTitle());
            }
            context.startActivity(intent);
        }
    }
}
