/*
 * Fallback delegate that never takes part: it reports itself unavailable, declines to show or load
 * in any container, and returns priority 0, the value FallbackManager passes to
 * ViewUtils.findView.
 */
package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpFallbackA extends ActionBarDelegate {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean canShow(Activity activity, View contentView) {
        return false;
    }

    @Override
    public final boolean tryLoad(Activity activity, ViewGroup adContainer, NetworkContext networkContext) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
