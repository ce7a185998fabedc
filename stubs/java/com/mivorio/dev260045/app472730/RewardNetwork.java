package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the rewarded video ad network, which is not rebuilt: it is never available, never shows and
 * never loads.
 */
final class RewardNetwork extends ActionBarDelegate {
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
