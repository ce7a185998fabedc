/*
 * Receives a drawable once an asynchronous icon load finishes.
 */
package com.mivorio.dev260045.app472730;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(final Drawable drawable);
}
