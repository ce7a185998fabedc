package com.mivorio.dev260045.app472730;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Radio103649Test {
    @Test
    public void playsItsStreamAndShowsItsStatusAsTheAppStartsIt() throws Exception {
        StationHarness h = StationHarness.open(Radio103649.class);
        // Nothing saved yet: the manager expands the .m3u into the stand-in's stream.
        assertEquals(Arrays.asList("LOAD", "EXPAND"), h.managerActions);
        assertEquals(1, h.list().getCount());
        assertEquals(h.streamUrl(), ((AudioItem) h.list().getItemAtPosition(0)).getUri());

        h.click(R.id.play);
        assertEquals(PlaybackState.Playing, h.audio.getState());
        assertEquals("Radio 103649", h.text(R.id.track_title));
        assertEquals(View.GONE, h.view(R.id.play).getVisibility());
        h.idleFor(2000);
        assertTrue(h.text(R.id.time_current).matches("0:0[12]"));
        h.click(R.id.next);
        h.click(R.id.prev);
        assertEquals(Arrays.asList("START", "PLAY", "SKIP", "REWIND"), h.audioActions);

        // Paused, the time label blinks; stopped, it shows again.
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
        assertEquals(0, ((SeekBar) h.view(R.id.seekbar)).getProgress());
        h.idleFor(1000);
        assertEquals(View.VISIBLE, h.view(R.id.time_current).getVisibility());

        assertTrue(h.contextItem(0, R.string.audio_context_menu_track_info));
        assertTrue(h.await(() -> h.dialog() != null && h.dialog().findViewById(R.id.shoutcast_text) != null));
        String status = ((TextView) h.dialog().findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.startsWith("Stream is online") && status.contains("Bitrate: 128"));

        // Rotation keeps the dialog and reloads the saved playlist instead of expanding it again.
        int handled = h.managerActions.size();
        h.recreate();
        assertTrue(h.dialog().isShowing());
        assertEquals(status, ((TextView) h.dialog().findViewById(R.id.shoutcast_text)).getText().toString());
        List<String> sinceRotation = h.managerActions.subList(handled, h.managerActions.size());
        assertTrue(sinceRotation.contains("LOAD") && !sinceRotation.contains("EXPAND"));
        assertEquals(1, h.list().getCount());
        assertTrue(h.option(R.id.refresh));
        assertTrue(h.managerActions.lastIndexOf("EXPAND") > handled);

        // Asked with no track, the station says it could not get the info.
        h.station.showDialog(3);
        h.pump();
        assertEquals("Unable to get track info", h.toast());

        assertTrue(h.contextItem(0, R.string.audio_context_menu_share));
        Intent share = h.startedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Radio 103649"));

        Radio103649 radio = (Radio103649) h.station;
        h.click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", h.toast());
        assertEquals(ShuffleMode.SHUFFLE, radio.playlist.getShuffleMode());
        assertTrue(h.option(R.id.shuffle_mode_off));
        assertEquals(ShuffleMode.SEQUENTIAL, radio.playlist.getShuffleMode());
        h.click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", h.toast());
        assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
        assertTrue(h.option(R.id.goto_current_track));
        assertEquals("No current track", h.toast());

        assertTrue(h.up());
        assertEquals(HomeActivity.class.getName(), h.startedActivity().getComponent().getClassName());
    }
}
