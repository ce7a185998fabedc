/*
 * Tests the two metadata tasks under Robolectric, whose ShadowMediaMetadataRetriever returns tags
 * registered for a data source instead of parsing media. Each test registers tags or an exception,
 * runs a task and waits for it with get. It then idles the main looper so the listener has added
 * its TrackInfo to results, and checks the fields.
 */
package com.mivorio.dev260045.app472730;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackMetadataTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<TrackInfo> results = new ArrayList<>();

    @Test
    public void readsAnAssetsTags() throws Exception {
        File file = folder.newFile("track.mp3");
        // The file is empty; the shadow never reads it, and the range 0 to 10 only has to match
        // the data source key below.
        AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 10);
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 10);
        // The artist is registered under the album-artist key only, so getArtist returning "Band"
        // shows that this key reaches the artist field.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

        MetadataLoadTask task = new MetadataLoadTask(results::add);
        task.execute(afd);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        TrackInfo info = results.get(0);
        assertEquals("Band", info.getArtist());
        assertEquals("Album", info.getAlbum());
        assertEquals("1999", info.getYear());
    }

    @Test
    public void readsAUrisTagsAndGivesEmptyInfoWhenTheyCannotBeRead() throws Exception {
        String uri = "http://localhost:8000/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        String bad = "http://localhost:8000/bad.mp3";
        // The retriever throws IllegalArgumentException for this source; the test expects the task
        // to report empty info for it rather than fail.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException("bad"));

        for (String each : new String[] {uri, bad}) {
            TrackMetadataTask task = new TrackMetadataTask(results::add);
            task.execute(new String[] {each});
            // Waiting on each task before starting the next keeps results in the order uri, then
            // bad.
            task.get();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Singer", results.get(0).getArtist());
        // assertSame: the failure yields the very instance TrackInfo.empty() returns, not merely
        // an equal one.
        assertSame(TrackInfo.empty(), results.get(1));
    }
}
