/*
 * Checks that ActivityUtils.handleOptionsItem handles the home (up) item by going back to
 * HomeActivity from another screen, and refuses it on the home screen itself.
 */
package com.mivorio.dev260045.app472730;

import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {
    @Test
    public void upGoesBackToTheHomeScreenButNotFromIt() throws Exception {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ActionMenuItem up = new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "up");
        assertTrue(ActivityUtils.handleOptionsItem(screen, up));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP asks Android to bring an existing HomeActivity forward and close
        // the screens above it, instead of stacking a new copy.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // AppStart.startMain launches the manifest's launcher activity, and this cast requires
        // that activity to be HomeActivity.
        HomeActivity home = (HomeActivity) AppStart.startMain();
        assertFalse(ActivityUtils.handleOptionsItem(home, new ActionMenuItem(home, 0, android.R.id.home, 0, 0, "up")));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
