package com.mivorio.dev260045.app472730;

/**
 * Told by a cache store when the status of one of its entries changes.
 */
public interface CacheListener {
    void onStatusChanged(String key, CacheState status);
}
