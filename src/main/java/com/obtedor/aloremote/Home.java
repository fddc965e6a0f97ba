/*
 * Home fills its list from getMainCats.php through showCategories, the shared builder that Subcats
 * and Productha also use. showCategories sets the list layout, the toolbar title and the menu,
 * then requests the page. On the main thread it hands the parsed categories to the caller's
 * adapter factory, and the returned adapter fills the list.
 */
package com.obtedor.aloremote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.aloremote.Util.Category;
import com.obtedor.aloremote.Util.HttpGetTask;
import com.obtedor.aloremote.Util.ResponseCallback;
import com.obtedor.aloremote.Util.ToastUtil;

import java.util.List;
import java.util.function.Function;

/**
 * The launcher: the server's main categories.
 */
public class Home extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCategories(this, getString(R.string.app_name), "/getMainCats.php",
                new Function<List<Category>, RecyclerView.Adapter<?>>() {
                    @Override
                    public RecyclerView.Adapter<?> apply(List<Category> categories) {
                        return new CatsAdapter(Home.this, categories);
                    }
                });
    }

    /**
     * Lays out a list screen (toolbar with title and menu, list) and fills the list with the
     * adapter that makeAdapter makes of the categories on the server page.
     */
    static RecyclerView showCategories(final AppCompatActivity activity, String title, String page,
                                       final Function<List<Category>, RecyclerView.Adapter<?>> makeAdapter) {
        // The layout is set before the toolbar and AppUtils are created, because both look up
        // views inside it.
        activity.setContentView(R.layout.activity_list);
        activity.setSupportActionBar(activity.findViewById(R.id.appbar));
        AppUtils appUtils = new AppUtils(activity);
        appUtils.setTitle(title);
        appUtils.setupMenu();
        final RecyclerView list = activity.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The reply is posted to the main thread, so it cannot arrive before the calling onCreate
        // returns. Callers can therefore still adjust the returned list, such as its layout
        // manager, before any rows are bound.
        new HttpGetTask(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response.equals("errordade")) {
                    ToastUtil.show(activity, "اتصال به اینترنت را بررسی کنید");
                } else {
                    // A reply that is not the expected JSON parses to an empty list, so the
                    // adapter shows no rows instead of failing.
                    list.setAdapter(makeAdapter.apply(AppUtils.parseContacts(response, Category::new)));
                }
            }
        }, false, activity, "").execute(activity.getString(R.string.url) + page);
        return list;
    }
}
