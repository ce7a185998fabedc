package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ActionBarDelegate that claims no menu or view, has no custom title and returns layout id 0.
 */
public final class NoOpDelegate extends ActionBarDelegate {
    @Override
    public final boolean handleMenu(Activity activity, ViewGroup menu, NetworkContext networkContext) {
        return false;
    }

    @Override
    protected final boolean isCustomTitle() {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    protected final boolean isViewHandled(Activity activity, View v) {
        return false;
    }
}
