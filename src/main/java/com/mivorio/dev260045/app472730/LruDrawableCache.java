/*
 * Implements DrawableCache on top of Picasso's LruCache, storing bitmaps under the decimal string
 * of the id, so id 7 is stored under "7". Drawables are turned into bitmaps on the way in and
 * wrapped in a new BitmapDrawable on the way out. That wrapping uses resources from a weakly held
 * context.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;

    public LruDrawableCache(final Context context) {
        lruCache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getDrawable(final int drawableId) {
        final Bitmap bitmap = lruCache.get(Integer.toString(drawableId));
        Context context = null;
        if (contextRef != null) {
            context = (Context) contextRef.get();
        }
        Resources resources = null;
        if (context != null) {
            resources = context.getResources();
        }
        // Returns null when the bitmap is missing or the context was collected, so callers see a
        // miss in both cases.
        return bitmap != null && resources != null ? new BitmapDrawable(resources, bitmap) : null;
    }

    @Override
    public final void putDrawable(final int drawableId, final Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Non-bitmap drawables are drawn into an ARGB_8888 bitmap at their intrinsic size; a
            // size of 0 or below, as reported by drawables with no intrinsic size, becomes 1,
            // giving a 1x1 bitmap.
            final int width = drawable.getIntrinsicWidth();
            int localWidth = width;
            if (width <= 0) {
                localWidth = 1;
            }
            final int height = drawable.getIntrinsicHeight();
            int localHeight = height;
            if (height <= 0) {
                localHeight = 1;
            }
            bitmap = Bitmap.createBitmap(localWidth, localHeight, Bitmap.Config.ARGB_8888);
            final Canvas newCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, newCanvas.getWidth(), newCanvas.getHeight());
            drawable.draw(newCanvas);
        }
        if (bitmap != null) {
            lruCache.set(Integer.toString(drawableId), bitmap);
        }
    }

    @Override
    public final boolean containsDrawable(final int drawableId) {
        // Presence is checked by fetching the entry, so a true result can still be followed by a
        // miss if the entry is evicted before getDrawable.
        return lruCache.get(Integer.toString(drawableId)) != null;
    }
}
