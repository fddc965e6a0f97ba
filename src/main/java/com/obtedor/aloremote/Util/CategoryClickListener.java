/*
 * This listener is told the id of the category the user picks from a list.
 */
package com.obtedor.aloremote.Util;

public interface CategoryClickListener {
    void onCategorySelected(String id);
}
