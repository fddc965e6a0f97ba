/*
 * Waits until the launcher's list is filled from the stub server, then writes the screen's class
 * name, its title and each row's onvan text to standard output.
 */
package com.obtedor.aloremote;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here: the stub server, then the launcher under Robolectric, and prints what its
 * screen shows. Run by the README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Activity home = TestSupport.launcher();
        final RecyclerView list = home.findViewById(R.id.list);
        // Rows are read only after every adapter item has a child view, so the loop below covers
        // them all.
        TestSupport.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        System.out.println("== " + home.getClass().getSimpleName() + ": " + home.getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.onvan)).getText());
        }
    }
}
