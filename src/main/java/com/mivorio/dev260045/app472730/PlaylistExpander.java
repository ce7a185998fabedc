package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes Playlists. A station builds one at once with new PlaylistExpander(context), its folder
 * (the playlist id), its four resource arrays (files, titles, descriptions, types), modes and owner
 * class name; without arrays the result is the empty template it hands to its PlaylistManager.
 * The manager's EXPAND makes new PlaylistExpander(id, name), copies the template's tracks and modes
 * and adds the four arrays: an entry of type "playlist" is fetched (.m3u or .pls over HTTP) and its
 * entries are appended as live-stream items; other entries are appended as they are. build()
 * returns null when a playlist cannot be fetched or read, a type is unknown, or cancel() was called
 * (from another thread).
 */
public final class PlaylistExpander {
    private static final int TIMEOUT_MILLISECS = 15000;
    private static final int MAX_PLAYLIST_BYTES = 64 * 1024;

    private volatile TaskState state = TaskState.PENDING;
    private volatile HttpURLConnection connection = null;
    private String id;
    private String name;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private final List<String[]> resourceArrays = new ArrayList<String[]>();
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ExpandMode loadMode = ExpandMode.AUTOMATIC;

    /** For a station; setResources reads the arrays through the context it is given. */
    public PlaylistExpander(Context context) {
        this(null, null);
    }

    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The playlist id, which is also the asset folder of its tracks. */
    public PlaylistExpander setFolder(String folder) {
        this.id = folder;
        return this;
    }

    /** The class name of the activity that owns the playlist (its name). */
    public PlaylistExpander setOwner(String owner) {
        this.name = owner;
        return this;
    }

    public PlaylistExpander setResources(Context context, int filesResId, int titlesResId,
                                         int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    /** Parallel arrays: entry i is files[i], titles[i], descriptions[i], types[i]. */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            resourceArrays.add(new String[] {files[i], entry(titles, i), entry(descriptions, i), entry(types, i)});
        }
        return this;
    }

    private static String entry(String[] array, int index) {
        return index < array.length ? array[index] : "";
    }

    /** Tracks that come before those of the arrays. */
    public PlaylistExpander setTracks(List<AudioItem> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistExpander setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setLoadMode(ExpandMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public Playlist build() {
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (String[] entry : resourceArrays) {
                PlaybackType type = PlaybackType.fromTypeName(entry[3]);
                if (type == null) {
                    throw new IOException("unknown track type: " + entry[3]);
                }
                if (type == PlaybackType.PLAYLIST) {
                    items.addAll(fetchStreams(entry[0], entry[1], entry[2]));
                } else {
                    items.add(new AudioItem(entry[0], entry[1], entry[2], type, "", "", ""));
                }
                if (state == TaskState.CANCELLED) {
                    return null;
                }
            }
        } catch (IOException e) {
            if (state != TaskState.CANCELLED) {
                e.printStackTrace();
                state = TaskState.FAILED;
            }
            return null;
        }
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.FINISHED;
        return new Playlist(id, name, items, shuffleMode, repeatMode, loadMode);
    }

    /**
     * The stream entries of the .m3u or .pls at playlistUrl, relative ones resolved against it.
     * An entry's title is its #EXTINF or TitleN text, else the station's title.
     */
    private List<AudioItem> fetchStreams(String playlistUrl, String title, String description) throws IOException {
        String text = download(playlistUrl);
        List<String[]> entries = text.trim().toLowerCase().startsWith("[playlist]") ? parsePls(text) : parseM3u(text);
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String[] entry : entries) {
            String uri = NetworkUtils.resolveUrl(entry[0], playlistUrl);
            if (uri.length() > 0) {
                String itemTitle = entry[1] != null && entry[1].length() > 0 ? entry[1] : title;
                items.add(new AudioItem(uri, itemTitle, description, PlaybackType.STREAM, "", "", ""));
            }
        }
        if (items.isEmpty()) {
            throw new IOException("no streams in " + playlistUrl);
        }
        return items;
    }

    private String download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLISECS);
        conn.setReadTimeout(TIMEOUT_MILLISECS);
        connection = conn;
        try {
            if (state == TaskState.CANCELLED) {
                throw new IOException("cancelled");
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while (out.size() < MAX_PLAYLIST_BYTES && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (RuntimeException e) {
            // cancel() disconnects from another thread, which some connections report this way
            if (state == TaskState.CANCELLED) {
                throw new IOException("cancelled", e);
            }
            throw e;
        } finally {
            connection = null;
            conn.disconnect();
        }
    }

    /** Entries {location, title} of an .m3u: non-comment lines, titled by the #EXTINF before them. */
    private static List<String[]> parseM3u(String text) {
        List<String[]> entries = new ArrayList<String[]>();
        String title = null;
        for (String rawLine : text.split("\r?\n|\r")) {
            String line = rawLine.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                title = comma >= 0 ? line.substring(comma + 1).trim() : null;
            } else if (line.length() > 0 && !line.startsWith("#")) {
                entries.add(new String[] {line, title});
                title = null;
            }
        }
        return entries;
    }

    /** Entries {location, title} of a .pls: FileN=, TitleN=, in the order of N. */
    private static List<String[]> parsePls(String text) {
        Map<Integer, String[]> entries = new TreeMap<Integer, String[]>();
        for (String rawLine : text.split("\r?\n|\r")) {
            String line = rawLine.trim();
            int equals = line.indexOf('=');
            String key = equals > 0 ? line.substring(0, equals).trim().toLowerCase() : "";
            int field = key.startsWith("file") ? 0 : key.startsWith("title") ? 1 : -1;
            if (field >= 0) {
                try {
                    Integer number = Integer.valueOf(key.substring(field == 0 ? 4 : 5));
                    String[] entry = entries.get(number);
                    if (entry == null) {
                        entry = new String[2];
                        entries.put(number, entry);
                    }
                    entry[field] = line.substring(equals + 1).trim();
                } catch (NumberFormatException e) {
                    // not an entry line
                }
            }
        }
        List<String[]> files = new ArrayList<String[]>();
        for (String[] entry : entries.values()) {
            if (entry[0] != null) {
                files.add(entry);
            }
        }
        return files;
    }

    /** Stops build() (from another thread); it then returns null. */
    public void cancel() {
        synchronized (this) {
            state = TaskState.CANCELLED;
        }
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
