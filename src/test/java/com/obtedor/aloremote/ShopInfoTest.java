/*
 * Drives the ShopInfo screen under Robolectric against the stub server, which is started once for
 * the class. Each test builds the activity with a shopId extra and then reads its views and its
 * MapView. Work that depends on a server reply is awaited through TestSupport.until, which runs
 * the main looper. The tests cover the text fields, map marker and camera for a shop with a
 * location, the MapView following the screen's lifecycle, and a shop whose map is hidden.
 */
package com.obtedor.aloremote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {
    /**
     * Runs once before any test, so every activity built below finds the server already answering.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** ShopInfo as the map's details panel opens it. */
    private static ActivityController<ShopInfo> start(String shopId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfo.class).putExtra("shopId", shopId);
        return Robolectric.buildActivity(ShopInfo.class, intent).setup();
    }

    private static Activity open(String shopId) {
        return start(shopId).get();
    }

    @Test
    public void showsTheShopAndMarksItOnTheMap() throws Exception {
        Activity activity = open("11");
        final MapView mapView = activity.findViewById(R.id.mapView);
        // The marker only appears after the server reply is handled on the main looper, so the
        // checks below first wait for exactly one marker.
        TestSupport.until(() -> mapView.map.markers.size() == 1);
        // The expected texts keep the two leading spaces that the screen puts before each value.
        assertEquals("  سوپرمارکت ستاره", ((TextView) activity.findViewById(R.id.tv_shopinfo_name)).getText().toString());
        assertEquals("  اهواز، خیابان سلمان فارسی", ((TextView) activity.findViewById(R.id.tv_shopinfo_address)).getText().toString());
        assertEquals("  09161111111", ((TextView) activity.findViewById(R.id.tv_shopinfo_phone)).getText().toString());
        assertEquals(30.563, mapView.map.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(30.563, mapView.map.getCameraPosition().target.latitude, 1e-9);
        // A delta of 0 means the camera zoom must be exactly 12.
        assertEquals(12, mapView.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void theMapFollowsTheScreensPauseResumeAndDestroy() {
        ActivityController<ShopInfo> controller = start("11");
        MapView mapView = controller.get().findViewById(R.id.mapView);
        // MapView.state holds the last lifecycle call passed on to it, and the assertions read it
        // straight after each controller step without waiting.
        controller.pause();
        assertEquals("paused", mapView.state);
        controller.resume();
        assertEquals("resumed", mapView.state);
        // The controller must pass through pause and stop before destroy, as Robolectric enforces
        // the platform order.
        controller.pause().stop().destroy();
        assertEquals("destroyed", mapView.state);
    }

    @Test
    public void aShopWithoutLocationHidesTheMap() throws Exception {
        final View mapView = open("99").findViewById(R.id.mapView);
        // The test passes only if the map view turns GONE within the ten-second limit in
        // TestSupport.until.
        TestSupport.until(() -> mapView.getVisibility() == View.GONE);
    }
}
