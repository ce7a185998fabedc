/*
 * Drawable store keyed by int id; the icon loader uses each icon's array position as the id.
 */
package com.mivorio.dev260045.app472730;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
    Drawable getDrawable(final int drawableId);

    void putDrawable(final int drawableId, final Drawable drawable);

    boolean containsDrawable(final int drawableId);
}
