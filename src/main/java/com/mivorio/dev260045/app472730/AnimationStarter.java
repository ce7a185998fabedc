/*
 * Runnable that starts an animation on a view later, holding the view weakly so a pending run does
 * not keep a discarded view alive; it does nothing if the view was collected or is GONE.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View targetView, Animation animationToStart) {
        viewRef = new WeakReference(targetView);
        animation = animationToStart;
    }

    @Override
    public final void run() {
        View targetView = (View) viewRef.get();
        final Animation localAnimation = animation;
        if (targetView != null && localAnimation != null) {
            if (targetView.getVisibility() != View.GONE) {
                targetView.startAnimation(localAnimation);
            }
        }
    }
}
