package com.mivorio.dev260045.app472730;

/**
 * Can be created only through the package-private byte constructor; SentinelHolder keeps the
 * shared instance.
 */
public final class Sentinel {
    private Sentinel() {
    }

    Sentinel(byte b) {
        this();
    }
}
