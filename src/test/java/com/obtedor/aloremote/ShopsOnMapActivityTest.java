/*
 * Exercises ShopsOnMapActivity under Robolectric against the stub server and the stubbed Play
 * services map and location classes, which expose markers, camera, client and listeners as public
 * fields. open() enables GPS, grants fine location, enters the screen through Home's menu and
 * waits until the server's three shops are marked. The tests then call map listeners and activity
 * callbacks directly, feed location fixes through Robolectric's LocationManager shadow, and wait
 * with TestSupport.until for anything finished by a server reply. Toasts, dialogs and started
 * intents are read back from Robolectric shadows.
 */
package com.obtedor.aloremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopsOnMapActivityTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Switches the GPS provider on the application's LocationManager shadow. It returns that
     * shadow so a caller can also set a last known fix or simulate a new one, and the setting
     * lasts for the rest of the test.
     */
    private static ShadowLocationManager gps(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return gps;
    }

    /**
     * The provider is GPS because that is the only provider FusedLocationProviderApi's stub reads
     * and listens on.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** The map screen as the app's menu opens it, location permitted, the server's shops marked. */
    private static ActivityController<ShopsOnMapActivity> open() throws Exception {
        Glide.tearDown(); // a new app start: no image cached by an earlier test
        gps(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // Enters the map screen through Home's menu item with id 2, so the intent carries whatever
        // Home's menu puts in it.
        Intent intent = TestSupport.menu(Robolectric.buildActivity(Home.class).setup().get(), 2);
        ActivityController<ShopsOnMapActivity> controller = Robolectric.buildActivity(ShopsOnMapActivity.class, intent).setup();
        final ShopsOnMapActivity activity = controller.get();
        // Markers are placed from a server reply. Waiting for all three lets later tests tap any
        // shop by its tag.
        TestSupport.until(() -> activity.googleMap != null && activity.googleMap.markers.size() == 3);
        return controller;
    }

    private static ShopsOnMapActivity ready() throws Exception {
        return open().get();
    }

    /**
     * Calls the map's marker listener directly for each marker whose tag equals the id, because
     * the stub map draws nothing that could be tapped. An id with no marker taps nothing and
     * raises no error.
     */
    private static void tapShop(ShopsOnMapActivity activity, String id) {
        for (Marker marker : activity.googleMap.markers) {
            if (id.equals(marker.getTag())) {
                activity.googleMap.markerClickListener.onMarkerClick(marker);
            }
        }
    }

    private static String text(ShopsOnMapActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Waits rather than asserting at once, for toasts that only appear after a server reply.
     */
    private static void toast(String text) throws Exception {
        TestSupport.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensWithToolbarGpsPromptAndPermissionRequest() throws Exception {
        // GPS is off, so setup shows the prompt to turn location on.
        gps(false);
        Intent intent = TestSupport.menu(Robolectric.buildActivity(Home.class).setup().get(), 2);
        ShopsOnMapActivity activity = Robolectric.buildActivity(ShopsOnMapActivity.class, intent).setup().get();
        assertEquals("فروشگاه های اطراف من", activity.getTitle().toString());
        // Request code 1 is also the code the other tests pass to onRequestPermissionsResult.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drops whatever setup started, so the read below sees only what the positive button
        // starts.
        shadowOf(activity).getNextStartedActivity();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("لوکیشن خاموش است. آیا میخواهید روشن کنید؟", text(prompt, android.R.id.message));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Toolbar toolbar = activity.findViewById(R.id.appbar);
        // The toolbar's navigation button is its ImageButton child, and clicking it must finish
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptAndPermissionAnswers() throws Exception {
        gps(false);
        // Built with no intent, unlike open(), so setup runs without the extras that Home's menu
        // adds.
        ShopsOnMapActivity activity = Robolectric.buildActivity(ShopsOnMapActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!prompt.isShowing());
        // The first read drops what setup started. The second read must then be null, which proves
        // the negative answer opened no settings screen.
        shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Permission answers are fed in directly with request code 1. A denial shows its toast
        // synchronously.
        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("دسترسی به جی پی اس غیرفعال است", ShadowToast.getTextOfLatestToast());
        TestSupport.until(() -> activity.googleApiClient != null);
        // Keeping the current client lets the test prove that a grant builds a new GoogleApiClient
        // instead of reusing this one.
        Object client = activity.googleApiClient;
        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.until(() -> activity.googleApiClient != client);
        // This test never granted the permission to the application's shadow. The my-location
        // layer stays off even after the granted answer.
        assertTrue(!activity.googleMap.myLocationEnabled);
    }

    @Test
    public void mapReadyCentresOnTheServersLocationAndMarksItsShops() throws Exception {
        ShopsOnMapActivity activity = ready();
        // The camera starts at the location sent by the stub server, at zoom 15, and not at a user
        // fix.
        assertEquals(30.57, activity.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(49.18, activity.googleMap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15, activity.googleMap.getCameraPosition().zoom, 0);
        Marker first = activity.googleMap.markers.get(0);
        assertEquals("سوپرمارکت ستاره", first.getTitle());
        assertEquals("11", first.getTag());
        assertEquals(30.563, first.getPosition().latitude, 1e-9);
        // Marker icons are set after the markers themselves, so the icon is awaited.
        TestSupport.until(() -> first.icon != null);
        assertTrue(activity.googleMap.myLocationEnabled);
        // The stub map calls the idle listener inside moveCamera, so zoomLevel already holds 12 on
        // the next line.
        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.5, 49.1), 12));
        assertEquals(12, activity.zoomLevel, 0);
    }

    @Test
    public void tappingAShopShowsItsDetailsAndTappingTheMapHidesThem() throws Exception {
        ShopsOnMapActivity activity = ready();
        tapShop(activity, "11");
        View panel = activity.findViewById(R.id.fm_item_details);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("سوپرمارکت ستاره", text(activity, R.id.onvan));
        assertEquals("اهواز، خیابان سلمان فارسی", text(activity, R.id.address));
        // Delivery time, likes, dislikes and the comment count all come as text from the stub
        // server's record for shop 11.
        assertEquals("30 دقیقه", text(activity, R.id.time_deliver));
        assertEquals("12", text(activity, R.id.tv_likes));
        assertEquals("1", text(activity, R.id.tv_dis_likes));
        assertEquals("4", text(activity, R.id.tv_comment));
        // Shop 11 leaves tv_tatil hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tatil).getVisibility());
        // A map click at any point hides the details panel again.
        activity.googleMap.mapClickListener.onMapClick(new LatLng(30.5, 49.1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void closedShopsShowHoursLeftOrHoliday() throws Exception {
        ShopsOnMapActivity activity = ready();
        tapShop(activity, "12");
        // Shop 12 shows tv_tatil and the time-left line but not tv_tatils.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tatil).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_time_left).getVisibility());
        assertEquals("از 2 ساعت دیگر سفارش میپذیرد", text(activity, R.id.tv_time_left));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tatils).getVisibility());
        ImageView image = activity.findViewById(R.id.img);
        // getCreatedFromResId shows the image still holds the ic_launcher resource, so no shop
        // picture replaced it.
        assertEquals(R.mipmap.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Shop 13 swaps the two lines: tv_tatils is shown and time left is hidden.
        tapShop(activity, "13");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tatils).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_time_left).getVisibility());
        // Tapping shop 11 again checks that the panel resets tv_tatils instead of keeping shop
        // 13's state.
        tapShop(activity, "11");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tatils).getVisibility());
    }

    @Test
    public void votesNeedASignedInUserAndCountOncePerShop() throws Exception {
        ShopsOnMapActivity activity = ready();
        tapShop(activity, "12");
        activity.findViewById(R.id.ln_like).performClick();
        // With no user id stored, the vote is refused with a toast straight away.
        assertEquals("تنها کاربران عضو میتوانند عملیات را انجام دهند", ShadowToast.getTextOfLatestToast());
        // The vote handlers read the id from the "user" preferences. commit() writes
        // synchronously, so the next click already sees it.
        activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("id", "7").commit();
        activity.findViewById(R.id.ln_like).performClick();
        activity.findViewById(R.id.ln_dis_like).performClick();
        // A like and then a dislike on the same shop must end with the already-voted toast. That
        // toast follows server replies, so it is awaited.
        toast("شما قبلا نظر خود را درباره این فروشگاه ثبت کرده اید");
    }

    @Test
    public void thePanelOpensShopInfoCommentsInfoAndFreeDelivery() throws Exception {
        ShopsOnMapActivity activity = ready();
        tapShop(activity, "11");
        activity.findViewById(R.id.ln_item_shops).performClick();
        // The shop id goes out as a String extra named shopId.
        assertEquals("11", shadowOf(activity).getNextStartedActivity().getStringExtra("shopId"));
        activity.findViewById(R.id.ln_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
        // Comments gets the id as an int extra, 11, along with the admins extra.
        assertEquals(11, comments.getIntExtra("id", 0));
        assertEquals("admin", comments.getStringExtra("admins"));
        activity.findViewById(R.id.img_shopitem_info).performClick();
        // The info icon opens a custom dialog with tv_message and bt_ok. The assertions below
        // check that bt_ok closes it.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("ساعت کاری: 8 تا 22", text(info, R.id.tv_message));
        info.findViewById(R.id.bt_ok).performClick();
        assertTrue(!info.isShowing());
        activity.findViewById(R.id.tv_free_peyk).performClick();
        // The free-delivery dialog is awaited as a different dialog object from the info dialog
        // closed just before.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != info);
        assertEquals("ارسال رایگان برای خرید بالای 200 هزار تومان", text(ShadowDialog.getLatestDialog(), R.id.tv_message));
    }

    @Test
    public void theFirstFixPlacesTheUserAndMovesTheCamera() throws Exception {
        // A last known fix of 30.55 is set before the screen opens. The assertions below expect
        // the later simulated fix, not this one.
        gps(true).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.55, 49.16));
        ShopsOnMapActivity activity = ready();
        // locationRequest is set once the client connects, and the stub posts that connection on
        // the main looper.
        TestSupport.until(() -> activity.locationRequest != null);
        // Zoom 13 must survive the fix: the camera moves to the user's position but keeps the zoom
        // it already had.
        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.5, 49.1), 13));
        gps(true).simulateLocation(fix(30.58, 49.19));
        TestSupport.until(() -> activity.userMarker != null);
        assertEquals(30.58, activity.userMarker.getPosition().latitude, 1e-9);
        assertEquals(30.58, activity.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(13, activity.googleMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void locationUpdatesComeWithoutALastFixAndAgainWhenTheScreenReturns() throws Exception {
        ActivityController<ShopsOnMapActivity> controller = open();
        ShopsOnMapActivity activity = controller.get();
        // A full stop and restart of the screen. The fix simulated afterwards must still place the
        // user marker, so updates have to be active again once the screen returns, with no last
        // fix ever set.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        gps(true).simulateLocation(fix(30.58, 49.19));
        TestSupport.until(() -> activity.userMarker != null);
    }

    @Test
    public void nearbySearchNeedsAFixAndReportsTheServersAnswer() throws Exception {
        ShopsOnMapActivity activity = ready();
        // With no fix yet, the nearby search shows its toast synchronously.
        activity.submitLocation(null);
        assertEquals("موقعیت خود را مشخص کنید", ShadowToast.getTextOfLatestToast());
        // onLocationChanged is called directly to give the activity a fix without going through
        // the LocationManager.
        activity.onLocationChanged(fix(30.45, 49.05));
        activity.submitLocation(null);
        toast("فروشگاهی در نزدیکی شما پیدا نشد");
        // Each case uses a fresh screen so earlier fixes and dialogs don't carry over. The three
        // fixes draw three server answers: no shop nearby, a place outside the service area shown
        // in a dialog, and a place by shop 11, which starts its screen.
        ShopsOnMapActivity far = ready();
        far.onLocationChanged(fix(35.7, 51.4));
        far.submitLocation(null);
        // The dialog must be a showing AlertDialog, because an earlier dialog may still be the
        // latest one.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("متاسفانه منطقه شما در محدوده خدمات ما نیست", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        ShopsOnMapActivity near = ready();
        near.onLocationChanged(fix(30.564, 49.174));
        near.submitLocation(null);
        // Peeking leaves the intent in place for the read on the next line.
        TestSupport.until(() -> shadowOf(near).peekNextStartedActivity() != null);
        assertEquals("11", shadowOf(near).getNextStartedActivity().getStringExtra("shopId"));
    }
}
