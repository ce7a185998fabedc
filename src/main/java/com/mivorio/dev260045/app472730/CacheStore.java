package com.mivorio.dev260045.app472730;

/**
 * The audio cache: one entry per URI, with its status, download progress, downloaded flag and
 * the path of its file.
 */
public interface CacheStore {
    CacheItem getItem(String key);

    CacheState getStatus(String key);

    boolean isDownloaded(String key);

    boolean hasItem(String key);

    String getFilePath(String key);

    String getCacheDirPath();

    String getFileName(String key);

    void setFilePath(String key, String path);

    void setListener(CacheListener listener);

    String createFilePath(String key);

    void setProgress(String key, int progress);

    void setDownloadComplete(String key, boolean complete);

    void setStatus(String key, CacheState status);

    void setProgressAndStatus(String key, int progress, CacheState status);
}
