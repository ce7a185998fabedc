package com.mivorio.dev260045.app472730;

import android.graphics.Color;

public final class ColorParser {
    private ColorParser() {
    }

    /** "#rrggbb", "#aarrggbb" or a colour name; anything else throws IllegalArgumentException. */
    public static int parse(final String color) {
        return Color.parseColor(color);
    }
}
