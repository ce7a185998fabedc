/*
 * Reads a media source's tags off the main thread with MediaMetadataRetriever and hands the
 * resulting TrackInfo to a listener in onPostExecute. doInBackground casts its parameters to a
 * String array whose first item is the path or URL. When extraction fails, the error is logged and
 * TrackInfo.empty() is used instead, so the listener never receives null. Cancelling drops the
 * listener, and onPostExecute also checks isCancelled, so no callback follows a cancel.
 */
package com.mivorio.dev260045.app472730;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

public final class TrackMetadataTask extends AsyncTask implements CancelableTask {
    private TrackMetadataListener listener;

    public TrackMetadataTask(TrackMetadataListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty first parameter skips the retriever and yields the empty TrackInfo. When the
     * artist tag is absent, the album-artist tag is used instead. Any tag still missing becomes an
     * empty string through the builder.
     */
    private static TrackInfo extractMetadata(String... params) {
        TrackInfo metadata = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (params[0] != null && params[0].length() > 0) {
            try {
                // On API 14 and up, the overload taking a header map is called with an empty map,
                // and it accepts network URLs; older versions use the overload that takes a path.
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    retriever.setDataSource(params[0], new HashMap());
                } else {
                    retriever.setDataSource(params[0]);
                }

                metadata = new TrackMetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.
                        extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The retriever is released whether or not extraction succeeded.
                    retriever.release();
                } catch (Throwable t) {
                    // A failure from release is rethrown unchanged as an unchecked throwable and
                    // escapes doInBackground.
                    throw rethrow(t);
                }
            }
        }

        if (metadata == null) {
            metadata = TrackInfo.empty();
        }

        return metadata;
    }

    @Override
    protected final void onCancelled() {
        // Drops this task's listener reference, so nothing is delivered after a cancel.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo) result;
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(trackInfo);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((String[]) params);
    }

    // Passes any throwable on unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable object is the one thrown.
        // The declared RuntimeException return type lets a caller write "throw rethrow(t)".
        throw (T) thrown;
    }
}
