/*
 * Callback that sets a loaded drawable on an ImageView only while the view's tag still equals the
 * id given at creation, so a view reused for another item ignores stale results.
 */
package com.mivorio.dev260045.app472730;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagMatchingDrawableTarget implements DrawableCallback {
    private final SoftReference viewRef;
    private final int tagId;

    public TagMatchingDrawableTarget(ImageView imageView, int imageTagId) {
        viewRef = new SoftReference<>(imageView);
        tagId = imageTagId;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            final Object tag = imageView.getTag();
            if (tag != null && tag instanceof Integer) {
                final int imageTagId = (int) tag;
                if (imageTagId == tagId) {
                    // Clearing the tag makes a second delivery for the same id a no-op; for
                    // example, tag 3 with tagId 3 sets the image once, while a view retagged 5
                    // drops a result for 3.
                    imageView.setTag(null);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
