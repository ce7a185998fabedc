package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class of the ad networks that FallbackManager holds. The lifecycle calls do nothing unless a
 * network overrides them.
 */
public abstract class ActionBarDelegate {
    /** Set by FallbackManager when it chooses this network. */
    FallbackController controller;
    boolean enabled;

    void onCreate(final Activity activity) {
    }

    void onStart(final Activity activity) {
    }

    void onResume(final Activity activity) {
    }

    protected abstract boolean isAvailable();

    protected abstract boolean canShow(Activity activity, View contentView);

    public abstract boolean tryLoad(Activity activity, ViewGroup adContainer, NetworkContext networkContext);

    /** Also the key of the network's view in the ad container. */
    protected abstract int getPriority();
}
