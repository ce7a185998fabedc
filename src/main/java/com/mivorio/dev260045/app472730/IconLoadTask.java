/*
 * Worker that drains IconLoader's request queue on a background thread. Each request is answered
 * from the cache when possible; otherwise its drawable is read from the icon TypedArray, cached,
 * and posted to the loader's Handler for delivery. The loop ends once the queue is empty, and
 * IconLoader.loadIcon starts a fresh thread for the next request.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadTask implements Runnable {
    final IconLoader loader;

    private IconLoadTask(final IconLoader iconLoader) {
        loader = iconLoader;
    }

    IconLoadTask(final IconLoader iconLoader, byte b) {
        this(iconLoader);
    }

    @Override
    public final void run() {
        while (true) {
            final IconRequest request;
            // Locks this task, the same monitor IconLoader.loadIcon holds while adding. The empty
            // check and the removal therefore cannot interleave with an add, and a thread that
            // exits on an empty queue is always followed by loadIcon seeing that empty queue and
            // starting a new thread.
            synchronized (this) {
                if (loader.queue.size() <= 0) {
                    break;
                }
                // Get the next request item from the queue FIFO style.
                request = (IconRequest) loader.queue.remove(0);
            }
                if (request != null) {
                    // Check if the drawable is already cached
                    final boolean success = loader.cache.containsDrawable(request.position);
                    if (success) {
                        Drawable drawable = loader.cache.getDrawable(request.position);
                        if (drawable != null) {
                            // The cached path posts a task that rereads the cache on the handler's
                            // thread instead of passing this drawable along.
                            loader.handler.post(new CachedDrawableDelivery(this, request));
                            continue;
                        }
                    }

                    // The drawable has not yet been cached, so it is loaded
                    // from the icon array
                    final Context context = loader.contextRef != null ? (Context) loader.contextRef.get() : null;
                    TypedArray iconArray = null;
                    if (loader.iconArrayRef != null) {
                        iconArray = (TypedArray) loader.iconArrayRef.get();
                    }
                    if (iconArray == null && context != null) {
                        loader.reloadIconArray(context.getResources());
                        if (loader.iconArrayRef != null) {
                            iconArray = (TypedArray) loader.iconArrayRef.get();
                        }
                    }
                    if (context != null && iconArray != null && request != null) {
                        // Negative positions, positions past the array's end, and positions at or
                        // above the fixed upper bound are skipped without any callback.
                        if (request.position >= 0 && request.position < 16777215 && request.position < iconArray.length()) {
                            try {
                                final Drawable drawable = iconArray.getDrawable(request.position);
                                if (drawable != null) {
                                    loader.cache.putDrawable(request.position, drawable);
                                    // Cached before posting, so a later request for the same
                                    // position takes the cached path.
                                    loader.handler.post(new DrawableDeliveryTask(this, request, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                                // Missing resource: the request is skipped
                            }
                        }
                    }
                }
            }
    }
}
