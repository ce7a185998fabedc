/*
 * Removes dialog 3 from Radio103607 and shows a long toast with the unable_to_get_track_info
 * string in its place.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class ShowUnableToGetInfoRunnable implements Runnable {

    final Radio103607 activity;

    ShowUnableToGetInfoRunnable(final Radio103607 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        // The activity is the context for the toast, which uses Toast.LENGTH_LONG.
        Toast.makeText(this.activity,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
