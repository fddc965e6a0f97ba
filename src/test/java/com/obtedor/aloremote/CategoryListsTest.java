/*
 * These Robolectric tests cover the category screens against the stub server, which is started
 * once per class. Each test waits for the expected number of bound rows before reading anything.
 * They then check row fonts and images, which screen a tapped row starts and with which extras,
 * and how Productha colours its selected row. The helpers inspect the RecyclerView's child views
 * directly.
 */
package com.obtedor.aloremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.obtedor.aloremote.Util.Category;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryListsTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    private static RecyclerView list(Activity activity, int rows) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.list);
        // The reply arrives from a background thread, so the test waits for exactly this many
        // bound rows before reading them.
        TestSupport.until(() -> list.getChildCount() == rows);
        return list;
    }

    private static TextView title(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.onvan);
    }

    /** What tapping a row starts. */
    private static Intent tap(Activity activity, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        // Robolectric hands back the next started intent and removes it from its queue, so each
        // tap is checked against its own launch.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // This gives a short name such as ".Subcats" when the target class is in the app's
        // package.
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void homeRowsShowTitleInTheAppFontAndTheirImages() throws Exception {
        Activity home = Robolectric.buildActivity(Home.class).setup().get();
        final RecyclerView list = list(home, 3);
        // Row titles are expected to use AppUtils.getTypeface, which is the default typeface.
        assertEquals(AppUtils.getTypeface(home), title(list, 0).getTypeface());
        final ImageView gif = list.getChildAt(1).findViewById(R.id.image);
        final ImageView png = list.getChildAt(0).findViewById(R.id.image);
        // Images load asynchronously. The second row's image is expected to become an animated
        // GIF, and the first row's any drawable.
        TestSupport.until(() -> gif.getDrawable() instanceof GifDrawable && png.getDrawable() != null);
        ImageView none = list.getChildAt(2).findViewById(R.id.image);
        // A category with no image falls back to the logo resource.
        assertEquals(R.drawable.logo, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeRoutesByCategory() throws Exception {
        Activity home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = list(home, 3);
        Intent subcats = tap(home, list, 0);
        assertEquals(".Subcats", target(subcats));
        // The first home row opens Subcats with its own id and name.
        assertEquals("1", subcats.getStringExtra("catId"));
        assertEquals("مواد غذایی", subcats.getStringExtra("onvan"));
        Intent leaf = tap(home, list, 2);
        assertEquals(".Productha", target(leaf));
        assertEquals("3", leaf.getStringExtra("catId"));
        // The third home row goes straight to Productha without a chosen subcategory.
        assertFalse(leaf.hasExtra("chooseId"));
    }

    @Test
    public void subcatsListsChildrenAndOpensProducthaOnTheTappedOne() throws Exception {
        Intent intent = new Intent().putExtra("catId", "1").putExtra("onvan", "مواد غذایی");
        Activity subcats = Robolectric.buildActivity(Subcats.class, intent).setup().get();
        RecyclerView list = list(subcats, 2);
        assertEquals("مواد غذایی", subcats.getTitle().toString());
        assertEquals("نان", title(list, 1).getText().toString());
        Intent productha = tap(subcats, list, 1);
        assertEquals(".Productha", target(productha));
        assertEquals("1", productha.getStringExtra("catId"));
        // Tapping a child passes the parent id as catId, the child's id as chooseId and the
        // child's name as onvan.
        assertEquals("5", productha.getStringExtra("chooseId"));
        assertEquals("نان", productha.getStringExtra("onvan"));
    }

    @Test
    public void producthaSelectsChooseIdAndOpensProductsOfTheChosenOne() throws Exception {
        Intent intent = new Intent().putExtra("catId", "1").putExtra("chooseId", "5").putExtra("onvan", "نان");
        Activity productha = Robolectric.buildActivity(Productha.class, intent).setup().get();
        RecyclerView list = list(productha, 2);
        int outlined = productha.getResources().getColor(R.color.productha_subcats_selected);
        // The selected row (chooseId "5", at index 1) has white text, and the other row has the
        // outlined colour.
        assertEquals(Color.WHITE, title(list, 1).getCurrentTextColor());
        assertEquals(outlined, title(list, 0).getCurrentTextColor());
        Intent products = tap(productha, list, 0);
        assertEquals(".Products", target(products));
        assertEquals("4", products.getStringExtra("catId"));
        // Choosing a row moves the selection to it when Products starts, and the list then
        // rebinds.
        assertEquals(0, ((SubCatsAdapter) list.getAdapter()).getSelectedPosition());
        // This waits for the rebind, after which the colours are expected to have swapped.
        list(productha, 2);
        assertEquals(Color.WHITE, title(list, 0).getCurrentTextColor());
        assertEquals(outlined, title(list, 1).getCurrentTextColor());
    }

    @Test
    public void twoColumnRowsAndTheLandingRowRouteTheirOwnWay() throws Exception {
        Activity home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = list(home, 3);
        // A hand-built adapter replaces the server data so that routing by id and subCount can be
        // tested.
        CatsAdapter adapter = new CatsAdapter(home, Arrays.asList(
                new Category(new JSONObject("{\"id\":\"0\",\"name\":\"همه\",\"image\":\"\"}")),
                new Category(new JSONObject("{\"id\":\"1\",\"name\":\"مواد غذایی\",\"image\":\"\",\"subCount\":\"2\"}")),
                new Category(new JSONObject("{\"id\":\"3\",\"name\":\"لوازم خانگی\",\"image\":\"\",\"subCount\":\"0\"}"))));
        // The flag is set before the adapter is attached, so the rows bind in the two-column
        // layout.
        adapter.twoColumn = true;
        list.setAdapter(adapter);
        list(home, 3);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
        // Per the assertions below, id "0" opens LandingActivity with no extras, a positive
        // subCount opens Cats, and subCount "0" opens Products with the category's id.
        Intent landing = tap(home, list, 0);
        assertEquals(".LandingActivity", target(landing));
        assertTrue(landing.getExtras() == null);
        assertEquals(".Cats", target(tap(home, list, 1)));
        Intent products = tap(home, list, 2);
        assertEquals(".Products", target(products));
        assertEquals("3", products.getStringExtra("catId"));
    }
}
