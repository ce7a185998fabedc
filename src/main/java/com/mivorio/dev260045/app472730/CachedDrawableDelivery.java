/*
 * Runnable that gives a cached icon to a request's callback, reading the cache again when it runs;
 * nothing is delivered if the entry was evicted in between or the callback is null.
 */
package com.mivorio.dev260045.app472730;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable {
    final IconLoadTask loadTask;
    final IconRequest request;

    CachedDrawableDelivery(final IconLoadTask loadTask, final IconRequest request) {
        this.loadTask = loadTask;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            final Drawable drawable = loadTask.loader.cache.getDrawable(request.position);
            if (drawable != null) {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
