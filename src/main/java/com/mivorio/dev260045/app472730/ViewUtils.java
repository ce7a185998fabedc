package com.mivorio.dev260045.app472730;

import android.view.View;

final class ViewUtils {
    private ViewUtils() {
    }

    /** The view with the key as its id inside the container, or null. */
    static View findView(final View container, final int key) {
        return container.findViewById(key);
    }
}
