package com.mivorio.dev260045.app472730;

/**
 * One entry of the audio cache. AudioCacheMap changes its fields.
 */
public final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    int progress;
    boolean downloaded;
    String filePath = "";

    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
