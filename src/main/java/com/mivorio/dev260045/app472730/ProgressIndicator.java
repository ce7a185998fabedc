package com.mivorio.dev260045.app472730;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks a screen's time label: while blinking, its callback runs every half second, each run
 * flipping the label between shown and hidden.
 */
public final class ProgressIndicator {
    /** Told on each flip whether the label is now in its hidden phase. */
    public interface Listener {
        void onAnimatingChange(boolean hidden);
    }

    private static final long BLINK_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable callback;
    private boolean blinking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            callback.run();
            handler.postDelayed(this, BLINK_INTERVAL_MS);
        }
    };

    /** The callback flips the label itself. */
    public ProgressIndicator(final Runnable callback) {
        this.callback = callback;
    }

    public ProgressIndicator(final Listener listener) {
        this(new Runnable() {
            private boolean hidden;

            @Override
            public void run() {
                hidden = !hidden;
                listener.onAnimatingChange(hidden);
            }
        });
    }

    /** A second start while blinking changes nothing. */
    public void startBlinking() {
        if (!blinking) {
            blinking = true;
            handler.postDelayed(tick, BLINK_INTERVAL_MS);
        }
    }

    /** The label is left as the last flip set it; the callers show it again. */
    public void stopBlinking() {
        blinking = false;
        handler.removeCallbacks(tick);
    }
}
