/*
 * Can be created only through the package-private byte constructor; PlaceholderHolder keeps the
 * shared instance.
 */
package com.mivorio.dev260045.app472730;

public final class Placeholder {
    private Placeholder() {
    }

    Placeholder(byte b) {
        this();
    }
}
