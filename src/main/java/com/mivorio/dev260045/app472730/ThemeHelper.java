package com.mivorio.dev260045.app472730;

import android.app.Activity;

/**
 * Called by each screen right after ActivityTracker.attach. The screens style their own views and
 * ActivityUtils styles their action bar, so nothing is left for it to do.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void apply(final Activity activity) {
    }
}
