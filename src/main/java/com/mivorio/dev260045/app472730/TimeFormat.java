package com.mivorio.dev260045.app472730;

import java.util.Locale;

/**
 * Player position label: the service reports MediaPlayer positions in milliseconds.
 */
public final class TimeFormat {
    private TimeFormat() {
    }

    /** "m:ss", or "h:mm:ss" from one hour up; 0 gives "0:00". */
    public static String format(final int position) {
        int seconds = position / 1000;
        final int hours = seconds / 3600;
        final int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
