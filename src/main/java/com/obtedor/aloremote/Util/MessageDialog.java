/*
 * MessageDialog fills its layout's title and message and routes its single button to the result
 * listener. The dialog never dismisses itself, so whoever sets the listener decides when it
 * closes, as showFreeDeliveryInfo does. setType changes only the button caption.
 */
package com.obtedor.aloremote.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtedor.aloremote.AppUtils;
import com.obtedor.aloremote.R;

/**
 * A title, a message and one button, which reports result 1 to the listener.
 */
public class MessageDialog extends Dialog {
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_INFO = 1;
    private DialogResultListener listener;
    private final Button button;

    public MessageDialog(Context context, String title, String message) {
        super(context);
        setContentView(R.layout.dialog_message);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        // An empty title hides the title view entirely instead of leaving a blank line.
        titleView.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        TextView messageView = findViewById(R.id.tv_message);
        messageView.setText(message);
        messageView.setTypeface(AppUtils.getTypeface(context));
        button = findViewById(R.id.bt_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a button press is ignored.
                if (listener != null) {
                    listener.onResult(1);
                }
            }
        });
    }

    /**
     * A message is confirmed, an info is closed.
     */
    public void setType(int type) {
        // Any value other than TYPE_INFO, including TYPE_MESSAGE, gets the confirm caption.
        button.setText(type == TYPE_INFO ? "بستن" : "تایید");
    }

    public void setResultListener(DialogResultListener listener) {
        this.listener = listener;
    }
}
