/*
 * Loads icons from a resource TypedArray on a background thread, caches each one in the supplied
 * DrawableCache, and delivers it through a Handler. loadIcon queues requests and IconLoadTask
 * drains the queue and then exits. This class owns the shared queue, the weak references to the
 * context and array, and the thread that is replaced after each run.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    /**
     * Built with the no-arg constructor, so it binds to the Looper of the thread that creates the
     * loader, and callbacks run on that thread.
     */
    final Handler handler = new Handler();
    final IconLoadTask loaderTask = new IconLoadTask(this, (byte) 0);
    WeakReference contextRef = null;
    WeakReference iconArrayRef = null;
    private int iconArrayResId = 0;

    /**
     * Declared after loaderTask, so the task is already set when this thread is built.
     */
    Thread loaderThread = new Thread(loaderTask);
    final DrawableCache cache;
    final ArrayList queue;

    IconLoader(final DrawableCache drawableCache, final Context context) {
        cache = drawableCache;
        queue = new ArrayList<>();
        iconArrayResId = R.array.activity_000_icons;
        contextRef = new WeakReference(context);
        final Resources resources = context.getResources();
        if (resources != null) {
            iconArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    public final void recycleIconArray() {
        if (iconArrayRef != null) {
            final TypedArray iconArray = (TypedArray) iconArrayRef.get();
            // Cleared before recycling, so later reads of the reference get null and reload the
            // array instead of using a recycled one.
            iconArrayRef.clear();
            if (iconArray != null) {
                iconArray.recycle();
            }
        }
    }

    public final void reloadIconArray(final Resources resources) {
        recycleIconArray();
        if (resources != null) {
            iconArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayResId));
        }
    }

    /**
     * Queues the icon at the position for the callback. A new loader thread starts when the
     * queue was empty, since the running one stops once it has drained the queue.
     */
    public final void loadIcon(final int position, final DrawableCallback callback) {
        final IconRequest request = new IconRequest(this, (byte) 0);
        request.position = position;
        request.callback = callback;
        synchronized (loaderTask) {
            final boolean idle = queue.isEmpty();
            queue.add(request);
            if (idle) {
                // A Thread can be started only once, so later runs need a new Thread; the first
                // call starts the thread made at construction.
                if (loaderThread.getState() != Thread.State.NEW) {
                    loaderThread = new Thread(loaderTask);
                }
                loaderThread.start();
            }
        }
    }
}
