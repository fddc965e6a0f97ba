/*
 * Productha shows the same subcategory page as Subcats, but in a horizontal row. The entry whose
 * id equals chooseId is marked selected. Each choice starts Products, passing that entry's id as
 * catId.
 */
package com.obtedor.aloremote;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.aloremote.Util.Category;
import com.obtedor.aloremote.Util.CategoryClickListener;

import java.util.List;
import java.util.function.Function;

/**
 * The subcategories of "catId" in a row, "chooseId" selected; choosing one opens its products.
 */
public class Productha extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String chooseId = getIntent().getStringExtra("chooseId");
        RecyclerView list = Home.showCategories(this, getIntent().getStringExtra("onvan"),
                "/getSubCats.php?id=" + getIntent().getStringExtra("catId"),
                new Function<List<Category>, RecyclerView.Adapter<?>>() {
                    @Override
                    public RecyclerView.Adapter<?> apply(List<Category> categories) {
                        SubCatsAdapter adapter = new SubCatsAdapter(Productha.this, categories, new CategoryClickListener() {
                            @Override
                            public void onCategorySelected(String id) {
                                startActivity(new Intent(Productha.this, Products.class).putExtra("catId", id));
                            }
                        });
                        // Every matching entry is selected in turn, so with duplicate ids the last
                        // one wins. For example, chooseId "5" with ids ["4","5"] selects position
                        // 1. A missing chooseId matches nothing, and no row is selected.
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).getId().equals(chooseId)) {
                                adapter.setSelectedPosition(i);
                            }
                        }
                        return adapter;
                    }
                });
        // This replaces the vertical layout manager that showCategories set. It runs before the
        // reply arrives, since that reply is posted to the main thread after onCreate returns.
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new AppUtils(this).showBackButton();
    }
}
