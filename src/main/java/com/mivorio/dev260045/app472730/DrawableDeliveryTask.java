/*
 * Runnable that passes a freshly loaded drawable to a request's callback; it carries the drawable
 * itself, so delivery does not depend on the cache still holding it.
 */
package com.mivorio.dev260045.app472730;

import android.graphics.drawable.Drawable;

final class DrawableDeliveryTask implements Runnable {
    final IconLoadTask loadTask;
    final IconRequest request;
    final Drawable drawable;

    DrawableDeliveryTask(final IconLoadTask loadTask, final IconRequest request, final Drawable drawable) {
        this.loadTask = loadTask;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
