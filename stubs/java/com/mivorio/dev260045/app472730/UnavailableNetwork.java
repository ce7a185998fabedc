package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in base of the ad networks FallbackManager names, which are not rebuilt: a network that is
 * never available, never shows and never loads.
 */
abstract class UnavailableNetwork extends ActionBarDelegate {
    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean canShow(final Activity activity, final View contentView) {
        return false;
    }

    @Override
    public boolean tryLoad(final Activity activity, final ViewGroup adContainer, final NetworkContext networkContext) {
        return false;
    }

    @Override
    protected int getPriority() {
        return 0;
    }
}
