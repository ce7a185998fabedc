package com.mivorio.dev260045.app472730;

import android.view.animation.Animation;

/**
 * SlidingPanel's animation listener. The panel starts no animation and hands this listener to
 * none, so the callbacks have nothing to do.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    SlidingPanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
