/*
 * Shared by the Robolectric tests. startServer brings up the stub server, and launcher and menu
 * reach screens the way the app's own navigation does. until runs the main looper while it polls,
 * so callbacks posted from server threads get to run before a test checks its condition.
 */
package com.obtedor.aloremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server and the app's screens, and waits for replies. */
final class TestSupport {
    static void startServer() throws Exception {
        StubServer.start();
    }

    /** The activity that the manifest names as the launcher, started as the launcher does. */
    static Activity launcher() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The activity is built with the same MAIN intent, so it receives what a launcher would
        // pass. If nothing resolves, resolveActivity gives null and this line throws.
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** Picks an entry of the toolbar menu that AppUtils.setupMenu() sets up; what it starts. */
    static Intent menu(Activity activity, int entry) {
        // The popup must be opened by the button first, because the shadow only records a menu
        // that has been shown.
        activity.findViewById(R.id.bt_menu).performClick();
        // entry is a menu item id, not a position, and performIdentifierAction runs that item's
        // handler.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(entry, 0);
        // Gives null if the item started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds: server replies come from other threads. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit counts from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper runs before every check, so posts from background threads are handled.
            // The condition is tested once more before the deadline can throw, and the 20 ms sleep
            // gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
