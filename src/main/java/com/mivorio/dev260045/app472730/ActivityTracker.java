package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle glue of the screens. Each screen reports its lifecycle here; create, start and resume go
 * on to the ad networks through FallbackManager, the other calls have nothing left to tell.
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

    /**
     * The end of a screen's onCreate. The content layout is where an ad network would show; the
     * networks are not rebuilt, so it is not used.
     */
    public static void attach(final Activity activity, final LinearLayout contentLayout) {
        FallbackManager.onActivityCreated(activity);
    }

    public static void onStart(final Activity activity) {
        FallbackManager.onActivityStarted(activity);
    }

    public static void onRestart() {
    }

    public static void onResume(final Activity activity) {
        FallbackManager.onActivityResumed(activity);
    }

    public static void onPause(final Activity activity) {
    }

    /** Also called by screens that never attached (PodcastPreferences). */
    public static void onStop(final Activity activity) {
    }

    public static void onDestroy(final Activity activity) {
    }

    /** Told before super.onBackPressed(), which may finish the activity. */
    public static void onBackPressed(final Activity activity) {
    }
}
