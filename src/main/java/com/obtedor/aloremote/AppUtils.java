/*
 * AppUtils gathers static helpers: resource flags, the stored user id and JSON list parsing. It
 * also wires the toolbar of one activity through an instance bound to that activity. parseContacts
 * turns a {"contacts": [...]} reply into objects through a factory, and both Home.showCategories
 * and parseShops use it. showFreeDeliveryInfo chains HttpGetTask, the check for the failure
 * sentinel and a MessageDialog. The instance methods need the activity's layout, with its appbar
 * toolbar and bt_menu button, to be set before the constructor runs.
 */
package com.obtedor.aloremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

import com.obtedor.aloremote.Util.DialogResultListener;
import com.obtedor.aloremote.Util.HttpGetTask;
import com.obtedor.aloremote.Util.MessageDialog;
import com.obtedor.aloremote.Util.ResponseCallback;
import com.obtedor.aloremote.Util.ShopItem;
import com.obtedor.aloremote.Util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The app's settings and helpers, and the toolbar (id appbar) of the activity it is made for.
 */
public class AppUtils {
    private final Activity activity;
    private final Toolbar toolbar;

    public AppUtils(Activity activity) {
        this.activity = activity;
        // The toolbar is looked up only once, here, so the activity's layout must already be set
        // (showCategories calls setContentView first). Without an appbar view, showBackButton and
        // setupMenu fail on a null toolbar.
        toolbar = activity.findViewById(R.id.appbar);
    }

    /**
     * This always returns the platform default, whatever the context is. The list tests compare
     * row titles against this value.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static boolean isMultiVendor(Context context) {
        return context.getResources().getBoolean(R.bool.multiVendor);
    }

    public static boolean showShopsList(Context context) {
        return context.getResources().getBoolean(R.bool.showShopsList);
    }

    public static boolean isDigiStyle(Context context) {
        return context.getResources().getBoolean(R.bool.digiStyle);
    }

    /**
     * The signed-in user's id as sign-in stores it, "0" for a visitor.
     */
    public static String getUserId(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "0");
    }

    public static List<ShopItem> parseShops(String response) {
        return parseContacts(response, ShopItem::new);
    }

    /**
     * The items of a reply {"contacts": [item, ...]}; none for a reply that is not such JSON.
     */
    static <T> List<T> parseContacts(String response, Function<JSONObject, T> item) {
        // Items are added as they are parsed, so a reply that breaks partway keeps the items
        // before the break. A reply without "contacts", or one that is not JSON, gives an empty
        // list, never null.
        List<T> items = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(response).getJSONArray("contacts");
            for (int i = 0; i < data.length(); i++) {
                items.add(item.apply(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Fetches the shop's free-delivery terms and shows them in a dialog.
     */
    public static void showFreeDeliveryInfo(final Context context, String shopId) {
        // The context must be an Activity, because it is cast for the task. The shop id is
        // appended to the page url exactly as given.
        new HttpGetTask(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // This is the sentinel HttpGetTask reports for any failed request. Any other
                // reply, even an empty one, becomes the dialog's text verbatim.
                if (response.equals("errordade")) {
                    ToastUtil.show(context, "اتصال اینترنت را بررسی کنید");
                } else {
                    final MessageDialog dialog = new MessageDialog(context, "ارسال رایگان", response);
                    dialog.setType(MessageDialog.TYPE_INFO);
                    dialog.setResultListener(new DialogResultListener() {
                        @Override
                        public void onResult(int which) {
                            // MessageDialog does not close itself when its button is pressed, so
                            // this listener has to dismiss it.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }, false, (Activity) context, "").execute(context.getString(R.string.url) + "/getFreeDelivery.php?id=" + shopId);
    }

    public void setTitle(String title) {
        activity.setTitle(title);
    }

    public void showBackButton() {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This finishes the current screen rather than starting a parent, so the user
                // returns to whatever screen opened it.
                activity.finish();
            }
        });
    }

    /**
     * The toolbar's menu button lists the app's screens.
     */
    public void setupMenu() {
        final String[] titles = {"خانه", "ثبت فروشگاه", "فروشگاه های اطراف من"};
        // Each menu entry's item id is its index in these arrays, so titles and screens must stay
        // the same length and in the same order. For example, index 1 starts SabtForushgah.
        final Class<?>[] screens = {Home.class, SabtForushgah.class, ShopsOnMapActivity.class};
        toolbar.findViewById(R.id.bt_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup, anchored to the tapped button, is built on every tap.
                PopupMenu menu = new PopupMenu(activity, v);
                for (int i = 0; i < titles.length; i++) {
                    menu.getMenu().add(0, i, i, titles[i]);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        activity.startActivity(new Intent(activity, screens[item.getItemId()]));
                        return true;
                    }
                });
                menu.show();
            }
        });
    }
}
