/*
 * Holds an activity and an intent so that starting the activity can be deferred and run later
 * through the Runnable interface.
 */
package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.content.Intent;

/**
 * A start of an activity that ActivityTracker.launch carries out.
 */
final class IntentRequest implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentRequest(final Activity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.startActivity(intent);
    }
}
