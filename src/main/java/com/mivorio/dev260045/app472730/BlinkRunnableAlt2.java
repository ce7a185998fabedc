/*
 * Toggles Radio103611's time text between visible and invisible on each run, using the activity's
 * isRestored field as the alternating flag.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable {

    final Radio103611 activity;

    BlinkRunnableAlt2(final Radio103611 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no time text view, the flag is left untouched.
        if (activity.timeText != null) {
            if (activity.isRestored) {
                activity.timeText.setVisibility(View.VISIBLE);
            } else {
                activity.timeText.setVisibility(View.INVISIBLE);
            }
            // Inverting after applying means a true flag shows the text now and hides it on the
            // next run.
            activity.isRestored = !activity.isRestored;
        }
    }
}
