package com.mivorio.dev260045.app472730;

import android.app.Activity;

/**
 * Lifecycle glue of the screens.
 */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    /** Called before each launch; the ad networks that could show before it are not rebuilt. */
    public static void prepare() {
    }

    public static void launch(final Activity activity, final IntentRequest request) {
        request.run();
    }
}
