/*
 * Reads title, artist, album, year, duration and genre from an asset's audio data in the
 * background and hands the resulting TrackInfo to a listener. doInBackground delegates to
 * extractMetadata. onPostExecute delivers the result unless the task was cancelled, and
 * onCancelled drops the listener so no delivery follows cancellation.
 */
package com.mivorio.dev260045.app472730;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements MetadataListener {
    private MetadataListener2 listener;

    public MetadataLoadTask(final MetadataListener2 metadataListener) {
        super();
        listener = metadataListener;
    }

    private static TrackInfo extractMetadata(final AssetFileDescriptor... params) {
        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // Only the first descriptor is read, and the array must hold at least one element because
        // it is indexed before the try.
        if (params[0] != null) {
            try {
                final AssetFileDescriptor audioFile = params[0];
                // Offset and length limit reading to this asset's range within the descriptor's
                // file.
                metadataRetriever.setDataSource(audioFile.getFileDescriptor(), audioFile.getStartOffset(), audioFile.getLength());

                // Artist falls back to album artist when the artist key is absent; the other keys
                // pass through as returned, possibly null.
                return new TrackMetadataBuilder().setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                // Failures are printed and fall through to TrackInfo.empty(), so the listener
                // still gets a result.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Released in finally, so the retriever is freed after both success and
                    // failure.
                    metadataRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final TrackInfo doInBackground(final AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onPostExecute(final TrackInfo newMetadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(newMetadata);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }
}
