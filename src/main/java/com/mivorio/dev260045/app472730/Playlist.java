package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A station's list of AudioItems with its cursor (-1 = no current track), play order, repeat mode
 * and the playback state last copied from AudioService. The id is the playlist's asset folder
 * ("RadioN/radio_playlist_..."), the name the class name of the activity that owns it. Made by
 * PlaylistExpander, stored by PlaylistStore, handed around through the PlaylistManagers' static
 * slot, AudioService and Parcels.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    private static final Random RANDOM = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> tracks;
    private final ExpandMode loadMode;
    private volatile int currentIndex = -1;
    private volatile ShuffleMode shuffleMode;
    private volatile RepeatMode repeatMode;
    private volatile PlaybackState playbackState = PlaybackState.Stopped;

    Playlist(String id, String name, List<AudioItem> tracks, ShuffleMode shuffleMode,
             RepeatMode repeatMode, ExpandMode loadMode) {
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.shuffleMode = shuffleMode != null ? shuffleMode : ShuffleMode.SEQUENTIAL;
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
        this.loadMode = loadMode != null ? loadMode : ExpandMode.AUTOMATIC;
    }

    Playlist(Parcel in, byte unused) {
        this(in);
    }

    private Playlist(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.tracks = new ArrayList<AudioItem>();
        in.readTypedList(this.tracks, AudioItem.CREATOR);
        this.currentIndex = in.readInt();
        this.shuffleMode = ShuffleMode.valueOf(in.readString());
        this.repeatMode = RepeatMode.valueOf(in.readString());
        this.loadMode = ExpandMode.valueOf(in.readString());
        this.playbackState = PlaybackState.valueOf(in.readString());
    }

    /**
     * True when an entry of the station's track_types array names a remote playlist ("playlist")
     * and the entry of its track_files array is set: such a playlist is EXPANDed by the station's
     * PlaylistManager instead of being built at once.
     */
    public static boolean isExpandable(Context ctx, int typesResId, int filesResId) {
        Resources resources = ctx.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (PlaybackType.fromTypeName(types[i]) == PlaybackType.PLAYLIST
                    && files[i] != null && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Called before the stations compare their playlist with the service's; nothing to reset. */
    public static void reset() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The asset folder of the tracks: the playlist's id. */
    public String getFolder() {
        return id;
    }

    public List<AudioItem> getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The item at index, or null when the index is not valid. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /** The URI (cache key) of the item at index, or null when the index is not valid. */
    public String getItemUri(int index) {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Takes -1 (no current track) or a valid index; other values are ignored. */
    public void setCurrentIndex(int index) {
        if (index == -1 || isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    /** The current item, or null when there is none. */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** Moves to the previous track; from the first track (or none) to the last. */
    public void previous() {
        int count = tracks.size();
        if (count == 0) {
            currentIndex = -1;
        } else if (shuffleMode == ShuffleMode.SHUFFLE) {
            currentIndex = randomIndex();
        } else {
            currentIndex = currentIndex <= 0 ? count - 1 : currentIndex - 1;
        }
    }

    /**
     * Moves to the next track. A finished track (COMPLETED) is repeated under ONE_TRACK, and after
     * the last one the list starts again under ALL_TRACKS or ends (-1) otherwise; the Next button
     * (MANUAL) always moves on, from the last track to the first.
     */
    public void advance(AdvanceReason reason) {
        int count = tracks.size();
        if (count == 0) {
            currentIndex = -1;
        } else if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            // the same track again
        } else if (shuffleMode == ShuffleMode.SHUFFLE) {
            currentIndex = randomIndex();
        } else if (currentIndex + 1 < count) {
            currentIndex = currentIndex + 1;
        } else if (reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
        } else {
            currentIndex = -1;
        }
    }

    private int randomIndex() {
        int count = tracks.size();
        if (count < 2) {
            return 0;
        }
        if (currentIndex < 0) {
            return RANDOM.nextInt(count);
        }
        int index = RANDOM.nextInt(count - 1);
        return index >= currentIndex && currentIndex >= 0 ? index + 1 : index;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public ExpandMode getLoadMode() {
        return loadMode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /** The same list definition: same id and owner. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id) && name.equals(other.name);
    }

    /** The same list definition with the same tracks in the same order. */
    public boolean isEquivalent(Playlist other) {
        if (!isSamePlaylist(other) || other.tracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).isSameAs(other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The same object, or an equivalent playlist at the same track in the same modes. */
    public boolean matches(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Playlist)) {
            return false;
        }
        Playlist playlist = (Playlist) other;
        return isEquivalent(playlist) && currentIndex == playlist.currentIndex
                && shuffleMode == playlist.shuffleMode && repeatMode == playlist.repeatMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeTypedList(tracks);
        out.writeInt(currentIndex);
        out.writeString(shuffleMode.name());
        out.writeString(repeatMode.name());
        out.writeString(loadMode.name());
        out.writeString(playbackState.name());
    }
}
