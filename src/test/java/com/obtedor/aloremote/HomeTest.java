/*
 * This test checks that the launcher shows the app name as its title. It also checks that the
 * launcher lists the stub server's three main categories in server order, once three rows are
 * bound.
 */
package com.obtedor.aloremote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launcherListsTheServersMainCategories() throws Exception {
        Activity home = TestSupport.launcher();
        final RecyclerView list = home.findViewById(R.id.list);
        TestSupport.until(() -> list.getChildCount() == 3);
        // The title comes from showCategories, which passes the app_name string to
        // AppUtils.setTitle.
        assertEquals("الو ریموت", home.getTitle().toString());
        String[] titles = {"مواد غذایی", "پوشاک", "لوازم خانگی"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.onvan)).getText().toString());
        }
    }
}
