/*
 * Saves and restores a Playlist as JSON. save serializes through toJson and writes an object
 * holding timestamp and playlist. load reads the whole file, rebuilds the playlist through
 * fromJson, and only then publishes it and the timestamp. Each call moves state to RUNNING, then
 * FINISHED on success or FAILED on a JSON or I/O error, and JSON errors are rethrown as
 * IOException. readPlaylist returns whatever the last successful load set, or else the playlist
 * given to the constructor.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Playlist saved as JSON in the app's files directory with the time it was saved (timestamp,
 * ms since the epoch), for the PlaylistManagers. load throws FileNotFoundException when the file
 * does not exist. state may be set to CANCELLED from another thread; a cancelled load keeps no
 * playlist.
 */
public final class PlaylistStore {
    /**
     * Volatile so that a CANCELLED set on another thread is seen by load's checks.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * Zero until a save or load succeeds, then the save time in ms since the epoch.
     */
    long timestamp = 0;
    private Playlist playlist;

    public PlaylistStore() {
        this(null);
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    public void save(Context context, String filename) throws IOException {
        // Unlike load, save never checks for cancellation and overwrites a CANCELLED state.
        state = TaskState.RUNNING;
        try {
            // Read once so that the stored field and the in-memory timestamp are the same value.
            long now = System.currentTimeMillis();
            byte[] data = new JSONObject()
                    .put("timestamp", now)
                    .put("playlist", toJson(playlist))
                    .toString().getBytes("UTF-8");
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Set only after the file has been written and closed without an exception.
            timestamp = now;
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    public void load(Context context, String filename) throws IOException {
        // A store cancelled before loading returns without an exception and keeps its current
        // playlist.
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        try {
            FileInputStream in = context.openFileInput(filename);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            // Decoded as UTF-8, matching the encoding save uses.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Playlist loaded = fromJson(json.getJSONObject("playlist"));
            long savedAt = json.getLong("timestamp");
            // Checked after parsing, so a cancel during the read discards the result and leaves
            // playlist, timestamp and the CANCELLED state untouched.
            if (state == TaskState.CANCELLED) {
                return;
            }
            playlist = loaded;
            timestamp = savedAt;
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so it lands here and
            // marks FAILED unless the store was cancelled.
            if (state != TaskState.CANCELLED) {
                state = TaskState.FAILED;
            }
            throw e;
        }
    }

    /** The playlist read by load (null before a successful load). */
    public Playlist readPlaylist(Context context) {
        return playlist;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Enums are stored by name(), so renaming a constant makes files saved earlier fail in
     * enumValue.
     */
    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            tracks.put(new JSONObject()
                    .put("uri", item.getUri())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("type", item.getSource().name())
                    .put("artist", item.getArtist())
                    .put("album", item.getAlbum())
                    .put("year", item.getYear()));
        }
        return new JSONObject()
                .put("id", playlist.getId())
                .put("name", playlist.getName())
                .put("currentIndex", playlist.getCurrentIndex())
                .put("shuffleMode", playlist.getShuffleMode().name())
                .put("repeatMode", playlist.getRepeatMode().name())
                .put("loadMode", playlist.getLoadMode().name())
                .put("playbackState", playlist.getPlaybackState().name())
                .put("tracks", tracks);
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            // uri, title and type must be present; getString throws JSONException for a missing
            // key. The other fields go through nullableString, where isNull is true for both a
            // JSON null and an absent key, so either becomes null.
            tracks.add(new AudioItem(track.getString("uri"), track.getString("title"),
                    nullableString(track, "description"), enumValue(PlaybackType.class, track.getString("type")),
                    nullableString(track, "artist"), nullableString(track, "album"), nullableString(track, "year")));
        }
        Playlist playlist = new Playlist(json.getString("id"), json.getString("name"), tracks,
                enumValue(ShuffleMode.class, json.getString("shuffleMode")),
                enumValue(RepeatMode.class, json.getString("repeatMode")),
                enumValue(ExpandMode.class, json.getString("loadMode")));
        // The constructor does not take currentIndex or playbackState, so they are restored
        // afterwards.
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        playlist.setPlaybackState(enumValue(PlaybackState.class, json.getString("playbackState")));
        return playlist;
    }

    private static String nullableString(JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? null : json.getString(name);
    }

    /**
     * Turns Enum.valueOf's IllegalArgumentException into a JSONException, so an unknown name
     * stored under shuffleMode makes load fail with an IOException and a FAILED state.
     */
    private static <E extends Enum<E>> E enumValue(Class<E> type, String name) throws JSONException {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            throw new JSONException("unknown " + type.getSimpleName() + ": " + name);
        }
    }
}
