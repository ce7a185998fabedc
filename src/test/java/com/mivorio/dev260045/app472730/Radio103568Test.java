package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Radio103568Test {
    @Test
    public void jobs() throws Exception {
        drive(Radio103568.class);
    }

    /** Radio103581 is built the same way, so its test drives it through here too. */
    static void drive(Class<? extends Activity> station) throws Exception {
        StationHarness h = StationHarness.open(station);
        // No saved list yet: LOAD finds none, so the manager expands the .m3u and saves it.
        assertEquals(Arrays.asList("LOAD", "EXPAND"), h.managerActions);
        assertEquals(1, h.list().getCount());
        assertEquals(h.streamUrl(), ((AudioItem) h.list().getItemAtPosition(0)).getUri());
        assertTrue(h.option(R.id.refresh));
        assertEquals("EXPAND", h.managerActions.get(h.managerActions.size() - 1));

        h.click(R.id.play);
        assertTrue(h.await(() -> h.audio.isPlaying()));
        assertEquals("Radio " + h.number, h.text(R.id.track_title));
        assertEquals(View.VISIBLE, h.view(R.id.pause).getVisibility());
        // One track: Next and Prev both start it again.
        h.click(R.id.next);
        assertTrue(h.await(() -> h.audio.isPlaying()));
        h.click(R.id.prev);
        assertTrue(h.await(() -> h.audio.isPlaying()));
        h.click(R.id.pause);
        assertEquals(PlaybackState.Paused, h.audio.getState());
        assertEquals(View.VISIBLE, h.view(R.id.play).getVisibility());
        h.idleFor(500);
        assertEquals(View.INVISIBLE, h.view(R.id.time_current).getVisibility());
        h.idleFor(500);
        assertEquals(View.VISIBLE, h.view(R.id.time_current).getVisibility());
        h.click(R.id.stop);
        assertEquals(PlaybackState.Stopped, h.audio.getState());
        assertEquals("0:00", h.text(R.id.time_current));

        assertTrue(h.contextItem(0, R.string.audio_context_menu_track_info));
        assertTrue(h.await(() -> h.dialog() != null && h.dialog().findViewById(R.id.shoutcast_text) != null));
        String status = ((TextView) h.dialog().findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.startsWith(h.station.getString(R.string.metadata_status_online)));
        int actions = h.managerActions.size();
        h.recreate();
        // Stopping saves the list; the new screen loads it back while fresh, and saves what it got.
        assertEquals(Arrays.asList("SAVE", "LOAD", "SAVE"),
                h.managerActions.subList(actions, h.managerActions.size()));
        assertEquals(1, h.list().getCount());
        assertTrue(h.dialog().isShowing());
        assertEquals(status, ((TextView) h.dialog().findViewById(R.id.shoutcast_text)).getText().toString());

        // Asked with no track, the station says it could not get the info.
        h.station.showDialog(3);
        h.pump();
        assertEquals(h.station.getString(R.string.unable_to_get_track_info), h.toast());

        assertTrue(h.contextItem(0, R.string.audio_context_menu_share));
        assertEquals(h.station.getString(R.string.listening_to, "Radio " + h.number + " " + h.streamUrl()),
                h.startedActivity().getStringExtra(Intent.EXTRA_TEXT));
        h.click(R.id.indicator_shuffle_box);
        assertEquals(h.station.getString(R.string.audio_shuffle_is_on), h.toast());
        assertEquals(ShuffleMode.SHUFFLE, h.audio.getPlayOrder());
        assertTrue(h.option(R.id.shuffle_mode_off));
        assertEquals(ShuffleMode.SEQUENTIAL, h.audio.getPlayOrder());
        h.click(R.id.indicator_repeat_box);
        assertEquals(h.station.getString(R.string.repeating_current_song), h.toast());
        assertTrue(h.option(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, h.audio.getPlaylist().getRepeatMode());
        assertTrue(h.option(R.id.goto_current_track));
        assertEquals(h.station.getString(R.string.no_current_track), h.toast());

        assertTrue(h.up());
        assertEquals(HomeActivity.class.getName(), h.startedActivity().getComponent().getClassName());
    }
}
