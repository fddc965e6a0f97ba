/*
 * SpinnerAdapter is an ArrayAdapter of strings whose rows use the layout the caller gives.
 */
package com.obtedor.aloremote.Util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows the items in the given row layout, whose root is a TextView.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
    public SpinnerAdapter(Context context, int layout, String[] items) {
        super(context, layout, items);
    }
}
