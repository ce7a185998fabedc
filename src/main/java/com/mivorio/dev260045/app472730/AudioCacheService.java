/*
 * Keeps a map of audio cache items keyed by download URL and exposes it through the CacheStore
 * methods, most of which forward to the map or return a neutral value once the map is gone.
 * Downloads, deletes, and the saving and loading of the whole map to a named file are handed off
 * by intent to other services or to a background task. Their outcomes come back as broadcasts to
 * three receivers registered in onCreate, which write into this object's package-private fields
 * and re-announce the results as AudioCache broadcasts limited to this app's package. The loading,
 * saving and pendingFileName fields put cache switches in order: switchCache saves the current
 * file first, and the saver receiver starts the pending load once saving ends. onDestroy
 * unregisters the receivers, saves the current file and drops the map.
 */
package com.mivorio.dev260045.app472730;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore
{
    /**
     * Only an item in the DOWNLOADING state gets a cancel request sent to the download service.
     * QUEUED and every other state, as well as a missing key or map, return without effect.
     */
    public final void cancelDownload(final String key)
    {
        if ((cache == null) || (key == null) || (key.length() <= 0)) {
            return;
        }
        final CacheState state = cache.getStatus(key);
        if (state == CacheState.QUEUED) {
            return;
        }
        if (state == CacheState.DOWNLOADING) {
            final Intent intent = new Intent("com.mivorio.dev260045.app472730.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", key);
            startService(intent);
        }
    }

    /**
     * Starts the saver service with the whole map and the target name, and marks saving so the
     * saver receiver can match its reply; a name that is already being saved is not sent again. An
     * empty name means nothing is saved, which is what happens in onDestroy before any cache file
     * was loaded, because cacheFileName starts as "".
     */
    private void saveCache(final String filename)
    {
        if ((filename == null) || (filename.length() <= 0) || (cache == null) || (filename.equals(savingFileName))) {
            return;
        }
        final Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILENAME", filename);
        saving = true;
        savingFileName = filename;
        startService(intent);
    }

    /**
     * From API level 33 a receiver must declare whether other apps may reach it;
     * RECEIVER_NOT_EXPORTED keeps these receivers closed to broadcasts from other apps, and older
     * versions use the plain registration.
     */
    private void registerLocalReceiver(final BroadcastReceiver receiver, final IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Like the other broadcast helpers here, it sets the DEFAULT category and calls setPackage, so
     * the intent is delivered only to receivers in this app's own package.
     */
    final void broadcastCancelled(final String name)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILENAME", name);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(final String fromUri, final String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(final String fromUri, final String toPath)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with broadcastError and broadcastErrorMessage; listeners can tell
     * them apart only by the FILE and ERROR_MESSAGE extras.
     */
    final void broadcastErrorFile(final String name)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILE", name);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(final String file, final String errorMessage)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(final String name)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILENAME", name);
        sendBroadcast(intent);
    }

    final void broadcastSaved(final String name)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILENAME", name);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(final String uri, final CacheState status)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        // The status is sent as the name string of its enum constant.
        intent.putExtra("com.mivorio.dev260045.app472730.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILE", uri);
        sendBroadcast(intent);
    }

    final void broadcastError()
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        // An empty FILE extra marks an error for which no file or message is known.
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * Returns true whenever a map, a non-empty key, available storage and a downloaded item are
     * all present, even when the path is empty and nothing happens, so true does not mean the file
     * is gone. An existing file is deleted on a background task whose callback receives the key
     * and path. A file that is already missing is marked not downloaded and READY straight away.
     */
    public final boolean deleteItem(final String key)
    {
        if ((cache != null) && (key != null) && (key.length() > 0) && AppSettings.isStorageAvailable() && cache.isDownloaded(key)) {
            final String path = cache.getFilePath(key);
            if ((path != null) && (path.length() > 0)) {
                if (new File(path).exists()) {
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteCallback(this, key, path));
                    String[] paths = new String[1];
                    paths[0] = path;
                    task.execute(paths);
                } else {
                    cache.setDownloadComplete(key, false);
                    cache.setStatus(key, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

	/**
	 * Returns false only for a missing map, an empty URL or unavailable storage; true means either
	 * the item was already cached or a download was requested.
	 */
	public final boolean startDownload(final String downloadUrl, final boolean overwrite, final boolean autoPlay) {
	    if ((cache == null) || (downloadUrl == null) || (downloadUrl.length() <= 0)) {
		    return false;
	    }
	    // Without overwrite, a downloaded item whose file still exists is reset to READY and
	    // reported as ALREADY_IN_CACHE instead of being fetched again. If its file has vanished,
	    // the method falls through and downloads it anew.
	    if ((!overwrite) && (cache.isDownloaded(downloadUrl))) {
		    final String path = cache.getFilePath(downloadUrl);
		    final File file = new File(path);
		    if (file.exists()) {
            cache.setStatus(downloadUrl, CacheState.READY);
            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.ALREADY_IN_CACHE");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", downloadUrl);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TO_PATH", path);

            intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", autoPlay);
            sendBroadcast(intent);
            return true;
        }
    }
    if(!AppSettings.isStorageAvailable()) {
            return false;
    }
    // The item is marked QUEUED before the request goes out, and cancelDownload leaves that state
    // alone.
    cache.setStatus(downloadUrl, CacheState.QUEUED);
    // The cache directory is created first so the download service can write to the new path; the
    // path is stored on the item and then read back for the TO_PATH extra.
    new File(cache.getCacheDirPath()).mkdirs();
    final String filePath = cache.createFilePath(downloadUrl);
    cache.setFilePath(downloadUrl, filePath);
    final Intent intent = new Intent(this, FileDownloader.class);
    intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", downloadUrl);
    intent.putExtra("com.mivorio.dev260045.app472730.extra.TO_PATH", cache.getFilePath(downloadUrl));
    // The download service is asked for audio content, and text/html responses are listed as
    // unacceptable.
    intent.putExtra("com.mivorio.dev260045.app472730.extra.ACCEPT_HEADER", "audio/*");
    intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", autoPlay);
    intent.putExtra("com.mivorio.dev260045.app472730.extra.OVERWRITE", false);
    final ArrayList<String> list = new ArrayList<>();
    list.add("text/html");
    intent.putStringArrayListExtra("com.mivorio.dev260045.app472730.extra.UNACCEPTABLE_MIME_TYPES", list);
    startService(intent);
    return true;
    }

    /**
     * Name of the file the current map was loaded from. It stays "" until the first LOADED reply,
     * and it is the file that onDestroy and switchCache save.
     */
    String cacheFileName = "";
    private final Handler handler = new Handler();
    /**
     * loading and loadingFileName are set by loadCache and cleared by the loader receiver, which
     * ignores any reply whose name differs from loadingFileName.
     */
    boolean loading;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    String loadingFileName;
    /**
     * File to load once the running save finishes; switchCache sets it, and the saver receiver or
     * loadCache consumes it.
     */
    String pendingFileName = "";
    /**
     * saving and savingFileName play the same role for the saver service and its receiver.
     */
    boolean saving;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    String savingFileName;
    /**
     * Package-private so the receivers can read and replace it. The loader receiver swaps in the
     * loaded map, and onDestroy sets it to null, which the delegating methods check for.
     */
    CacheStore cache = new AudioCacheMap();
    CacheListener listener;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    /**
     * Like the other CacheStore methods here, forwards to the map and falls back to an empty item,
     * NONE, false or "" when the map is null after onDestroy.
     */
    @Override
    public final CacheItem getItem(final String key) {
        if (cache != null) {
            return cache.getItem(key);
        }
        return CacheItem.empty();
    }

    @Override
    public final CacheState getStatus(final String key) {
        if (cache != null) {
            return cache.getStatus(key);
        }
        return CacheState.NONE;
    }

    @Override
    public final boolean isDownloaded(final String key) {
        if (cache != null) {
            return cache.isDownloaded(key);
        }
        return false;
    }

    @Override
    public final boolean hasItem(final String key) {
        if (cache != null) {
            return cache.hasItem(key);
        }
        return false;
    }

    @Override
    public final String getFilePath(final String key) {
        if (cache != null) {
            return cache.getFilePath(key);
        }
        return "";
    }

    @Override
    public final String getCacheDirPath() {
        if (cache != null) {
            return cache.getCacheDirPath();
        }
        return "";
    }

    @Override
    public final String getFileName(final String key) {
        if (cache != null) {
            return cache.getFileName(key);
        }
        return "";
    }

    @Override
    public final void setFilePath(final String key, final String path) {
        if (cache != null) {
            cache.setFilePath(key, path);
        }
    }

    /**
     * Only stores the listener on the service; the map keeps the CacheServiceListener attached in
     * onCreate.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;

    }

    @Override
    public final String createFilePath(final String key) {
        if (cache != null) {
            return cache.createFilePath(key);
        }
        return "";
    }

    /**
     * A null map or the shared EMPTY instance is replaced with a fresh map before the listener is
     * attached, so the listener never goes onto the shared instance. Each receiver is created and
     * registered only once, and registering the saver and loader receivers also resets their busy
     * flags and names.
     */
    @Override
    public void onCreate() {
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new CacheServiceListener(this));
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev260045.app472730.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev260045.app472730.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev260045.app472730.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerLocalReceiver(this.downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev260045.app472730.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(this.saverReceiver, filter);
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev260045.app472730.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * The flags are cleared before saveCache runs, so savingFileName can no longer block saving
     * cacheFileName; the save's reply cannot reach this service because its receiver is already
     * unregistered. Afterwards the map loses its listener and is dropped, so later CacheStore
     * calls get fallbacks.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(this.downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(this.saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(this.loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        saveCache(cacheFileName);
        if (cache != null) {
            cache.setListener((CacheListener)null);
        }
        cache = null;
    }

    /**
     * Starts the loader service for a file name and records that name in loadingFileName, which
     * the loader receiver needs in order to accept the reply; a load of a name that is already
     * loading is not repeated. If the name was the pending one it is cleared, so it is not loaded
     * a second time.
     */
    final void loadCache(final String filename) {
        if ((filename == null) || (filename.length() <= 0) || (cache == null) || (filename.equals(loadingFileName))) {
            return;
        }
        final Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FILENAME", filename);
        loading = true;
        loadingFileName = filename;
        startService(intent);
        if (filename.equals(pendingFileName)) {
            pendingFileName = "";
        }
    }

    /**
     * The START action only keeps the service running, SET_ITEM does nothing, and every branch
     * returns the same value 2. SAVE_CACHE and LOAD_CACHE fall back to the app's default cache
     * file name when FILENAME is missing or empty.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String strAction = intent.getAction();
        if (strAction.equals("com.mivorio.dev260045.app472730.AudioCache.action.START")) {
            return 2;
        }
        if (strAction.equals("com.mivorio.dev260045.app472730.AudioCache.action.SAVE_CACHE")) {
            String str = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
            if ((str == null) || (str.length() == 0)) {
                str = "com.mivorio.dev260045.app472730_cache.dat";
            }
            saveCache(str);
            return 2;
        }
        if (strAction.equals("com.mivorio.dev260045.app472730.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
            if ((filename == null) || (filename.length() == 0)) {
                filename = "com.mivorio.dev260045.app472730_cache.dat";
            }
            loadCache(filename);
            return 2;
        }
        if (strAction.equals("com.mivorio.dev260045.app472730.AudioCache.action.SET_ITEM")) {
            return 2;
        }
        if (strAction.equals("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD")) {
            String key = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev260045.app472730.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
            startDownload(key, overwrite, autoPlay);
            return 2;
        }
        if (strAction.equals("com.mivorio.dev260045.app472730.AudioCache.action.DELETE")) {
            final String key = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FROM_URI");
            deleteItem(key);
        }
        return 2;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true asks Android to call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    @Override
    public final void setProgress(final String key, final int progress) {
        if (cache != null) {
            cache.setProgress(key, progress);
        }
    }

    @Override
    public final void setDownloadComplete(final String key, final boolean complete) {
        if (cache != null) {
            cache.setDownloadComplete(key, complete);
        }
    }

    @Override
    public final void setStatus(final String key, final CacheState status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    @Override
    public final void setProgressAndStatus(final String key, final int progress, final CacheState status) {
        if (cache != null) {
            cache.setProgressAndStatus(key, progress, status);
        }
    }

    // Saves the current cache first; the requested one is loaded once saving has finished.
    public final void switchCache(final String cacheFileName) {
        if ((cacheFileName == null) || (cacheFileName.length() <= 0)) {
            return;
        }
        // With no file loaded yet there is nothing to save, so the requested file is loaded
        // straight away.
        if ((this.cacheFileName == null) || (this.cacheFileName.length() == 0)) {
            loadCache(cacheFileName);
            return;
        }
        // Switching from "a.dat" to "b.dat" stores "b.dat" as pending and saves "a.dat"; the saver
        // receiver then loads "b.dat".
        if (!cacheFileName.equals(this.cacheFileName)) {
            pendingFileName = cacheFileName;
            saveCache(this.cacheFileName);
            return;
        }
        // Asking for the file that is already current only drops any switch still waiting on a
        // save.
        pendingFileName = "";
    }

    /**
     * Sends only the AudioCache DOWNLOADED broadcast with the URL, path and autoplay flag; the
     * downloader receiver calls it after the file is already on disk.
     */
    final void download(final String fromUri, final String toPath, boolean autoPlay) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app472730.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }
}
