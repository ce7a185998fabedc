/*
 * LinearLayout panel that, when built from XML, reads its animation duration, creates its
 * animation listener and loads the fade animation.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    private int animationDuration = 300;
    private boolean open = false;
    private Animation fadeAnimation;

    Animation.AnimationListener animationListener;

    public SlidingPanel(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.animationListener = new SlidingPanelAnimationListener(this);

        // this is how we read in values from the xml
        final TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableAttributes.SlidingPanel, 0, 0);

        // Index 0 is the first attribute in StyleableAttributes.SlidingPanel; if it is unset, 300
        // ms is used.
        this.animationDuration = a.getInt(0, 300); // 300ms is default

        // Recycle only after all reads, because the TypedArray must not be used once recycled.
        a.recycle();

        this.fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }
}
