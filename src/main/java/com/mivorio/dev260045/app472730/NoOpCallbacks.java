package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ActionBarDelegate that is never available, never shows and never loads; its priority is 0.
 */
public final class NoOpCallbacks extends ActionBarDelegate {
    @Override
    public final boolean tryLoad(Activity activity, ViewGroup menu, NetworkContext networkContext) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean canShow(Activity activity, View v) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
