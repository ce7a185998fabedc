package com.mivorio.dev260045.app472730;

/**
 * Holds one shared Sentinel, created when this class is first initialized.
 */
final class SentinelHolder {
    public static final Sentinel instance = new Sentinel((byte) 0);
}
