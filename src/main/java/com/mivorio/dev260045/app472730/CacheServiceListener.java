package com.mivorio.dev260045.app472730;

/**
 * Passes the status changes of the service's cache map on as STATUS_CHANGE broadcasts.
 */
final class CacheServiceListener implements CacheListener {
    private final AudioCacheService service;

    CacheServiceListener(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(final String key, final CacheState status) {
        service.broadcastStatusChange(key, status);
    }
}
