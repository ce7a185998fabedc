package com.mivorio.dev260045.app472730;

/**
 * Passes the status changes of a freshly loaded cache map on as the service's STATUS_CHANGE
 * broadcasts.
 */
final class CacheLoadListener implements CacheListener {
    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheLoadListener(final AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(final String key, final CacheState status) {
        receiver.service.broadcastStatusChange(key, status);
    }
}
