/*
 * Checks the podcast settings screen. The home menu's settings item must launch it, and choosing
 * the second entry of the DEFAULT_PLAY_MODE list must store DOWNLOAD_AND_PLAY and update the
 * summary. getDefaultPlayMode must reject a stored string that names no PlaybackMode.
 */
package com.mivorio.dev260045.app472730;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
    @Test
    public void settingsInTheHomeMenuOpensPodcastPreferences() throws Exception {
        HomeActivity home = (HomeActivity) AppStart.startMain();
        // Runs the work the main screen posted at start before the menu click.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(R.id.settings);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void choosingDownloadAndPlayStoresItAndShowsItsLabel() {
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", playMode.getSummary());

        // Clicking row 0 of the preference list opens the play-mode list's dialog; idling lets the
        // dialog show before ShadowDialog fetches it.
        preferences.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the dialog is the Download and play entry, whose stored value is
        // DOWNLOAD_AND_PLAY.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("DOWNLOAD_AND_PLAY", PreferenceManager.getDefaultSharedPreferences(preferences)
                .getString("DEFAULT_PLAY_MODE", null));
        assertEquals("Download and play", playMode.getSummary());
        // getDefaultPlayMode reads the same default SharedPreferences entry and maps it to a
        // PlaybackMode.
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getDefaultPlayMode(preferences));
    }

    @Test
    public void aStoredValueThatIsNoPlaybackModeThrows() {
        // commit writes synchronously, so the value is in place before getDefaultPlayMode reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DEFAULT_PLAY_MODE", "RADIO").commit();
        assertThrows(IllegalArgumentException.class,
                () -> PodcastPreferences.getDefaultPlayMode(RuntimeEnvironment.getApplication()));
    }
}
