/*
 * Builds a bare activity, swaps the controls layout into audio_list's stub, then checks the
 * panel's animation duration by reflection and how the title behaves when focus moves.
 */
package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A station's music controls, inflated from radio_controls through audio_list's ViewStub. */
@RunWith(RobolectricTestRunner.class)
public class RadioControlsTest {
    @Test
    public void controlsPanelTakesItsDurationFromTheLayoutAndTitleKeepsItsMarquee() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before setContentView so that the layouts' themed attributes resolve
        // against it when they are inflated.
        activity.setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        activity.setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub) activity.findViewById(R.id.music_controls);
        controls.setLayoutResource(R.layout.radio_controls);
        View panel = controls.inflate();

        // SlidingPanel keeps the duration in a private field that nothing reads.
        Field duration = SlidingPanel.class.getDeclaredField("animationDuration");
        duration.setAccessible(true);
        assertEquals(500, duration.getInt(panel));

        View other = panel.findViewById(R.id.seekbar);
        other.setFocusableInTouchMode(true);
        assertTrue(other.requestFocus());
        // The seek bar really takes focus, yet the title must still report itself focused; that is
        // how it keeps its marquee running.
        assertTrue(panel.findViewById(R.id.track_title).isFocused());
    }
}
