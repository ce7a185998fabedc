package com.mivorio.dev260045.app472730;

/**
 * Holds one shared Placeholder, created when this class is first initialized.
 */
final class PlaceholderHolder {
    public static final Placeholder instance = new Placeholder((byte) 0);
}
