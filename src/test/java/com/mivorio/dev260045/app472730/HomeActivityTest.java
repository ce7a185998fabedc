/*
 * Starts the app's main screen under Robolectric and checks its station list. It checks the
 * adapter's row count and first and last labels, and that a row's icon gets a drawable once queued
 * main-looper work has run. It also checks that clicking each row launches the station class named
 * at the same position in a string array, or starts nothing when that class cannot be loaded.
 */
package com.mivorio.dev260045.app472730;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void listsTheStationsWithIconsAndOpensTheChosenOne() throws Exception {
        // The result of AppStart.startMain is cast, so the screen it returns must be a
        // HomeActivity.
        HomeActivity home = (HomeActivity) AppStart.startMain();
        ListView list = home.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(26, adapter.getCount());
        assertEquals("Radio 103522", adapter.getItem(0));
        assertEquals("Radio 171488", adapter.getItem(25));

        // Each row's icon arrives from the loader thread through the main looper.
        ImageView icon = (ImageView) adapter.getView(3, null, list).findViewById(android.R.id.icon);
        long end = System.currentTimeMillis() + 5000;
        // Polls for at most five seconds, sleeping 10 ms and then idling the main looper each
        // round so that work posted there runs.
        while (icon.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(home.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
        // Once the drawable is set, the row's tag must be null.
        assertNull(icon.getTag());

        String[] classNames = home.getResources().getStringArray(R.array.activity_000_classes);
        for (int position = 0; position < classNames.length; position++) {
            // The position is passed as both the position and the id, with a null view.
            list.performItemClick(null, position, position);
            Intent started = shadowOf(home).getNextStartedActivity();
            Class<?> station = load(home.getPackageName() + "." + classNames[position]);
            // A class name that does not load must leave no activity started for that click.
            if (station == null) {
                assertNull(started);
            } else {
                assertEquals(station.getName(), started.getComponent().getClassName());
            }
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
