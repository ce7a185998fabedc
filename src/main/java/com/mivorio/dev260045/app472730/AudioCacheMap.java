/*
 * Keeps the cache state of each URI: its status, download progress, a downloaded flag and a file
 * path. Setters create entries on demand, while getters fall back to CacheItem.empty() without
 * adding one. The one listener is called only when a status actually changes. The Parcel form
 * passed between components and the stream form that write and read use for the saved file both
 * follow the same field order.
 */
package com.mivorio.dev260045.app472730;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map from URI to CacheItem. Files go to the app's directory on external
 * storage, named by the MD5 of their URI. It travels between the services as a Parcelable;
 * AudioCacheSaver and AudioCacheLoader write and read it with write and read.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final CacheStore EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(final Parcel in) {
            final AudioCacheMap map = new AudioCacheMap();
            // Field order must match writeToParcel: a count, then for each entry the key, the
            // state name, progress, downloaded as 0 or 1, and the path.
            final int count = in.readInt();
            for (int i = 0; i < count; i++) {
                final CacheItem item = new CacheItem();
                final String key = in.readString();
                // valueOf throws IllegalArgumentException for a name that matches no CacheState
                // constant.
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
                item.downloaded = (in.readInt() != 0);
                item.filePath = in.readString();
                map.items.put(key, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(final int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * Keyed by URI; only entry and the two readers add keys.
     */
    private final HashMap<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Creates and stores a blank item for an unknown key, so after any setter the key is present
     * for hasItem.
     */
    private CacheItem entry(final String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void changeStatus(final String key, final CacheState status) {
        final CacheItem item = entry(key);
        // Setting the same status twice calls the listener only once.
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }
    }

    @Override
    public CacheItem getItem(final String key) {
        final CacheItem item = items.get(key);
        // An unknown key reads as CacheItem.empty() and is not added, so hasItem stays false.
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public CacheState getStatus(final String key) {
        return getItem(key).state;
    }

    @Override
    public boolean isDownloaded(final String key) {
        return getItem(key).downloaded;
    }

    @Override
    public boolean hasItem(final String key) {
        return items.containsKey(key);
    }

    @Override
    public String getFilePath(final String key) {
        return getItem(key).filePath;
    }

    @Override
    public String getCacheDirPath() {
        return Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev260045.app472730/cache";
    }

    @Override
    public String getFileName(final String key) {
        try {
            final StringBuilder name = new StringBuilder();
            // The key is hashed as UTF-8, then each of the 16 digest bytes becomes two lowercase
            // hex digits, giving 32 characters; a byte of -1 formats as ff.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is reached only on a
            // broken runtime.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setFilePath(final String key, final String path) {
        entry(key).filePath = path;
    }

    @Override
    public void setListener(final CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public String createFilePath(final String key) {
        // The path is the cache directory plus the 32-character hex name, with no extension.
        return getCacheDirPath() + "/" + getFileName(key);
    }

    @Override
    public void setProgress(final String key, final int progress) {
        entry(key).progress = progress;
    }

    @Override
    public void setDownloadComplete(final String key, final boolean complete) {
        entry(key).downloaded = complete;
    }

    @Override
    public void setStatus(final String key, final CacheState status) {
        changeStatus(key, status);
    }

    @Override
    public void setProgressAndStatus(final String key, final int progress, final CacheState status) {
        // Progress is stored before the status change, so a listener already sees the new
        // progress.
        entry(key).progress = progress;
        changeStatus(key, status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            out.writeString(e.getKey());
            out.writeString(e.getValue().state.name());
            out.writeInt(e.getValue().progress);
            out.writeInt(e.getValue().downloaded ? 1 : 0);
            out.writeString(e.getValue().filePath);
        }
    }

    void write(final DataOutputStream out) throws IOException {
        // Same field order as writeToParcel, but strings use writeUTF (modified UTF-8, at most
        // 65535 bytes each) and the flag is written as a boolean.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue().state.name());
            out.writeInt(e.getValue().progress);
            out.writeBoolean(e.getValue().downloaded);
            out.writeUTF(e.getValue().filePath);
        }
    }

    static AudioCacheMap read(final DataInputStream in) throws IOException {
        final AudioCacheMap map = new AudioCacheMap();
        final int count = in.readInt();
        // Reads exactly count entries in the order write produced; a file that ends early fails
        // with EOFException.
        for (int i = 0; i < count; i++) {
            final CacheItem item = new CacheItem();
            final String key = in.readUTF();
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.downloaded = in.readBoolean();
            item.filePath = in.readUTF();
            map.items.put(key, item);
        }
        return map;
    }
}
