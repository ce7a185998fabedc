package com.mivorio.dev260045.app472730;

/**
 * Result of the FileDeleteTask of one cache entry: once its file is gone, the entry is reset to
 * not-downloaded and READY and DELETED is broadcast; otherwise the service broadcasts an error.
 */
final class FileDeleteCallback {
    private final AudioCacheService service;
    private final String key;
    private final String path;

    FileDeleteCallback(final AudioCacheService service, final String key, final String path) {
        this.service = service;
        this.key = key;
        this.path = path;
    }

    void onFileDeleted(final boolean deleted) {
        if (!deleted) {
            service.broadcastErrorFile(path);
            return;
        }
        service.setDownloadComplete(key, false);
        service.setStatus(key, CacheState.READY);
        service.broadcastDeleted(key, path);
    }
}
