/*
 * Reports itself as focused at all times and passes only focus-gain events on, so a marquee
 * TextView keeps scrolling when another view holds focus.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself as focused, so its marquee
 * keeps scrolling.
 */
public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScrollingTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus-loss events are dropped, so the superclass never sees focus go away.
        if ( focused ) super.onFocusChanged( focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if ( hasFocus ) super.onWindowFocusChanged( hasFocus);
    }
}
