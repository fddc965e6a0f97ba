/*
 * These Robolectric tests cover the shop registration screen, reached from the home menu. They
 * check the shop types loaded from the stub server, the order of per-field validation and location
 * picking through MapPickerDialog. They also check what is posted on an accepted registration and
 * the toasts shown for other outcomes. Tests that need no connection stop StubServer and restart
 * it in finally, since the server is started only once per class.
 */
package com.obtedor.aloremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SabtForushgahTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The registration screen as the app's menu opens it, shop types loaded. */
    private static SabtForushgah open() throws Exception {
        // Index 1 of the home menu is the entry setupMenu maps to SabtForushgah; the intent it
        // starts is used to build the screen.
        Intent intent = TestSupport.menu(Robolectric.buildActivity(Home.class).setup().get(), 1);
        final SabtForushgah activity = Robolectric.buildActivity(SabtForushgah.class, intent).setup().get();
        // The shop types arrive after onCreate, so the helper waits for the spinner's adapter
        // before any test touches it.
        TestSupport.until(() -> activity.typeSpinner.getAdapter() != null);
        return activity;
    }

    private static void fill(SabtForushgah activity, String tel) {
        activity.namefamilInput.setText("علی رضایی");
        activity.nameInput.setText("میوه فروشی");
        activity.shahrInput.setText("اهواز");
        activity.addressInput.setText("کوی ملت");
        activity.telInput.setText(tel);
        // Position 2 is a real type, past the prompt entry at position 0.
        activity.typeSpinner.setSelection(2);
        activity.tozihatInput.setText("میوه تازه");
    }

    private static void toast(String text) throws Exception {
        // This waits for a toast with exactly this text, since replies arrive asynchronously.
        TestSupport.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shopTypesComeFromTheServer() throws Exception {
        SabtForushgah activity = open();
        // There are four entries: a prompt at position 0 and three types from the server.
        assertEquals(4, activity.typeSpinner.getCount());
        assertEquals("نوع فروشگاه", activity.typeSpinner.getItemAtPosition(0));
        assertEquals("پوشاک", activity.typeSpinner.getItemAtPosition(2));
    }

    @Test
    public void withoutTheServerShopTypesAskToCheckTheConnection() throws Exception {
        // With the server down, the request for shop types fails and the connection toast is
        // expected.
        StubServer.stop();
        try {
            Robolectric.buildActivity(SabtForushgah.class).setup();
            toast("اتصال به اینترنت را بررسی کنید");
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void validationFlagsOneFieldPerTapInScreenOrder() throws Exception {
        SabtForushgah a = open();
        String again = a.getString(R.string.enter_correclty);
        // Each tap flags only the first invalid field, in screen order, and clears the error of
        // any field that has since become valid.
        a.submitButton.performClick();
        assertEquals(again, a.namefamilLayout.getError());
        a.namefamilInput.setText("علی");
        a.submitButton.performClick();
        assertNull(a.namefamilLayout.getError());
        assertEquals(again, a.nameLayout.getError());
        a.nameInput.setText("میوه فروشی");
        a.submitButton.performClick();
        assertEquals(again, a.shahrLayout.getError());
        a.shahrInput.setText("اهواز");
        a.submitButton.performClick();
        assertEquals(again, a.addressLayout.getError());
        a.addressInput.setText("کوی ملت");
        // A 7-digit number fails the length check before the format check is reached. An 11-digit
        // number starting with 1 then fails the format check, and 09161234567 passes.
        a.telInput.setText("0916123");
        a.submitButton.performClick();
        assertEquals("شماره موبایل 11 رقمی وارد کنید", a.telLayout.getError());
        a.telInput.setText("19161234567");
        a.submitButton.performClick();
        assertEquals("شماره موبایل صحیح وارد کنید", a.telLayout.getError());
        a.telInput.setText("09161234567");
        a.submitButton.performClick();
        assertNull(a.telLayout.getError());
        // With the spinner left on its prompt, a toast, rather than a field error, asks for a shop
        // type.
        assertEquals("نوع فروشگاه را مشخص کنید", ShadowToast.getTextOfLatestToast());
        a.typeSpinner.setSelection(1);
        a.submitButton.performClick();
        assertEquals(again, a.tozihatLayout.getError());
    }

    @Test
    public void thePickedPointIsTheShopsLocation() throws Exception {
        SabtForushgah activity = open();
        // Picking twice checks that a later pick replaces the stored coordinates.
        for (double lat : new double[]{30.1, 30.2}) {
            activity.findViewById(R.id.bt_sabtforushgah_choose_location_on_map).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            MapView mapView = picker.findViewById(R.id.mapView);
            // The map's tap listener exists only after the map has loaded asynchronously.
            TestSupport.until(() -> mapView.map.mapClickListener != null);
            mapView.map.mapClickListener.onMapClick(new LatLng(lat, 49.25));
            picker.findViewById(R.id.bt_ok).performClick();
            // OK with a point set closes the picker, and both coordinates are stored on the
            // activity.
            assertFalse(picker.isShowing());
            assertEquals("موقعیت با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
            assertEquals(lat, activity.latitude, 0);
            assertEquals(49.25, activity.longitude, 0);
        }
    }

    @Test
    public void anAcceptedRegistrationThanksAndOpensHome() throws Exception {
        SabtForushgah activity = open();
        fill(activity, "09120000001");
        activity.latitude = 30.56;
        activity.longitude = 49.17;
        activity.submitButton.performClick();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("درخواست شما ثبت گردید"));
        // The last registration the stub server recorded holds the posted fields. The type at
        // spinner position 2 is sent as catId "2" with its name as noe, and the latitude is sent
        // as text.
        Map<String, String> sent = StubServer.registrations.get(StubServer.registrations.size() - 1);
        assertEquals("09120000001", sent.get("tel"));
        assertEquals("2", sent.get("catId"));
        assertEquals("پوشاک", sent.get("noe"));
        assertEquals("30.56", sent.get("lat"));
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
        // Pressing the message dialog's button starts Home.
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServersOtherRepliesShowAsToasts() throws Exception {
        SabtForushgah activity = open();
        fill(activity, "09120000002");
        activity.submitButton.performClick();
        // Submitting before any location is set ends in the problem toast.
        toast(activity.getString(R.string.problem));
        activity.latitude = 30.56;
        activity.longitude = 49.17;
        activity.submitButton.performClick();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        // Submitting the same phone number again is refused with a toast.
        activity.submitButton.performClick();
        toast("این شماره موبایل قبلا ثبت شده است");
        StubServer.stop();
        try {
            // With the server down, submitting shows the generic error toast.
            activity.submitButton.performClick();
            toast("اشکالی پیش آمده است");
        } finally {
            StubServer.start();
        }
    }
}
