/*
 * Subcats requests the children of catId through showCategories and lists them vertically with a
 * CatsAdapter. The screen is titled by the onvan extra and has a back button that finishes it.
 */
package com.obtedor.aloremote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.aloremote.Util.Category;

import java.util.List;
import java.util.function.Function;

/**
 * The subcategories of the category "catId", titled "onvan".
 */
public class Subcats extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Home.showCategories(this, getIntent().getStringExtra("onvan"),
                "/getSubCats.php?id=" + getIntent().getStringExtra("catId"),
                new Function<List<Category>, RecyclerView.Adapter<?>>() {
                    @Override
                    public RecyclerView.Adapter<?> apply(List<Category> categories) {
                        return new CatsAdapter(Subcats.this, categories, null);
                    }
                });
        // This is called after showCategories so that the toolbar already exists in the layout
        // that showCategories set.
        new AppUtils(this).showBackButton();
    }
}
