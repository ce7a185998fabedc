/*
 * Exercises the playlist model apart from the managers. It covers deciding from resource arrays
 * whether a station's tracks need expanding, and PlaylistExpander turning M3U and PLS entries
 * fetched from a local HttpServer into items. It also covers Parcel and PlaylistStore round trips,
 * index movement under the repeat and shuffle modes, and PlaylistAdapter rows. Each test builds
 * its own playlist through PlaylistExpander and checks it only through the model's accessors.
 */
package com.mivorio.dev260045.app472730;

import android.app.Application;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the playlist managers and stations rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aStationIsExpandableWhenAnEntryIsARemotePlaylist() {
        // The arguments are the types array first, then the files array.
        assertTrue(Playlist.isExpandable(app, R.array.Radio103522_track_types, R.array.Radio103522_track_files));
        // titles in the place of the types: no entry names a playlist
        assertFalse(Playlist.isExpandable(app, R.array.Radio103522_track_titles, R.array.Radio103522_track_files));
    }

    @Test
    public void expandingReadsM3uAndPlsEntriesAsLiveStreams() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path ending in .m3u gets a CRLF M3U with a comment line, an EXTINF title, an
            // absolute entry, a blank line and a relative entry. Every other path gets a PLS whose
            // entries are out of order and whose first entry has no title.
            String body = path.endsWith(".m3u")
                    ? "#EXTM3U\r\n# a comment\r\n#EXTINF:-1,Tone A\r\nhttp://localhost:8000/a/stream\r\n\r\nb/stream\r\n"
                    : "[playlist]\nNumberOfEntries=2\nFile2=/pls/second\nTitle2=Second\nFile1=http://localhost:8000/first\nVersion=2\n";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Paths containing missing answer 404, still with a body.
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            // An asset item built separately and put first with setTracks, so expansion must keep
            // the tracks already present.
            AudioItem asset = new PlaylistExpander(app).addTracks(new String[] {"intro.mp3"},
                    new String[] {"Intro"}, new String[] {"d"}, new String[] {"asset"}).build().getItem(0);
            // Here the constructor's first argument becomes the folder, as checked below.
            Playlist playlist = new PlaylistExpander("id", "owner")
                    .setTracks(Arrays.asList(asset))
                    .setRepeatMode(RepeatMode.ALL_TRACKS)
                    .addTracks(new String[] {base + "/dir/one.m3u", base + "/two.pls", "http://localhost:8000/live"},
                            new String[] {"One", "Two", "Live"}, new String[] {"d1", "d2", "d3"},
                            new String[] {"playlist", " Playlist ", "stream"})
                    .build();

            // Trace: one.m3u yields Tone A from its EXTINF, then b/stream resolved against the
            // playlist's directory base/dir/, keeping the entry's own title One. two.pls is read
            // in File number order: File1, which has no title, takes Two, and /pls/second is
            // resolved against the server root with its Title2. Each expanded item takes its
            // description from its entry, and the plain stream passes through unchanged.
            String[][] expected = {
                    {"intro.mp3", "Intro", "d", "ASSET"},
                    {"http://localhost:8000/a/stream", "Tone A", "d1", "STREAM"},
                    {base + "/dir/b/stream", "One", "d1", "STREAM"},
                    {"http://localhost:8000/first", "Two", "d2", "STREAM"},
                    {base + "/pls/second", "Second", "d2", "STREAM"},
                    {"http://localhost:8000/live", "Live", "d3", "STREAM"}};
            assertEquals(expected.length, playlist.size());
            for (int i = 0; i < expected.length; i++) {
                AudioItem item = playlist.getItem(i);
                assertEquals(Arrays.asList(expected[i]), Arrays.asList(item.getUri(), item.getTitle(),
                        item.getDescription(), item.getSource().name()));
            }
            assertEquals("id", playlist.getFolder());
            assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());

            // a playlist answered with an HTTP error, a refused connection, an unknown type: no playlist
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            closed.close();
            String[][] failing = {{base + "/missing.m3u", "playlist"},
                    {"http://localhost:" + closed.getLocalPort() + "/x.m3u", "playlist"}, {base + "/x.mp3", "podcast"}};
            for (String[] entry : failing) {
                PlaylistExpander expander = new PlaylistExpander("id", "owner").addTracks(new String[] {entry[0]},
                        new String[] {"t"}, new String[] {"d"}, new String[] {entry[1]});
                // build returns null on each of these failures, and isCancelled stays false, so a
                // failure is told apart from a cancellation.
                assertNull(entry[0], expander.build());
                assertFalse(expander.isCancelled());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPlaylistSurvivesAParcelAndTheJsonStore() throws Exception {
        Playlist playlist = new PlaylistExpander(app).setFolder("Radio103522/radio_playlist").setOwner("owner")
                .setShuffleMode(ShuffleMode.SHUFFLE).setRepeatMode(RepeatMode.ONE_TRACK)
                .addTracks(new String[] {"a.mp3", "http://localhost:8000/s", "http://localhost:8000/f.mp3"},
                        new String[] {"A", "S", "F"}, new String[] {"da", "ds", "df"},
                        new String[] {"asset", "stream", "file"})
                .build();
        // A non-default index and playback state, so both round trips must carry them.
        playlist.setCurrentIndex(1);
        playlist.setPlaybackState(PlaybackState.Paused);

        Parcel parcel = Parcel.obtain();
        // Flags are 0; setDataPosition(0) rewinds before reading back, and recycle hands the
        // parcel back to the pool.
        parcel.writeParcelable(playlist, 0);
        parcel.setDataPosition(0);
        Playlist parcelled = parcel.readParcelable(Playlist.class.getClassLoader());
        parcel.recycle();
        assertSame(playlist, parcelled);

        long before = System.currentTimeMillis();
        new PlaylistStore(playlist).save(app, "test_playlist.json");
        PlaylistStore store = new PlaylistStore();
        store.load(app, "test_playlist.json");
        // The loaded timestamp must fall between the time taken before saving and now.
        assertTrue(store.timestamp >= before && store.timestamp <= System.currentTimeMillis());
        assertSame(playlist, store.readPlaylist(app));

        try {
            new PlaylistStore().load(app, "no_such_playlist.json");
            fail("a missing file must throw FileNotFoundException");
        } catch (FileNotFoundException expected) {
            // the managers' NOT_FOUND
        }
    }

    /**
     * Not JUnit's assertSame: it compares through matches and the playback state, then each item's
     * description and flags. The flag list follows the track types used above; for i = 1, the
     * stream, it expects [false, true, false, true]: not an asset, URI shown, not downloadable,
     * live.
     */
    private static void assertSame(Playlist expected, Playlist actual) {
        assertTrue(expected.matches(actual));
        assertEquals(expected.getPlaybackState(), actual.getPlaybackState());
        for (int i = 0; i < expected.size(); i++) {
            AudioItem item = actual.getItem(i);
            assertEquals(expected.getItem(i).getDescription(), item.getDescription());
            assertEquals(Arrays.asList(i == 0, i != 0, i == 2, i == 1),
                    Arrays.asList(item.isAsset(), item.isShowUri(), item.isDownloadable(), item.getSource().isLive()));
        }
    }

    @Test
    public void advancingFollowsTheRepeatMode() {
        Playlist playlist = new PlaylistExpander(app).addTracks(new String[] {"a", "b", "c"},
                new String[] {"A", "B", "C"}, new String[] {"", "", ""}, new String[] {"file", "file", "file"}).build();
        // A new playlist has no current item, so its index is -1.
        assertEquals(-1, playlist.getCurrentIndex());
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        // previous from the first item wraps to the last, index 2 of three items.
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals("the Next button wraps", 0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats the finished track, so the index stays at 0.
        playlist.advance(AdvanceReason.COMPLETED);
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setCurrentIndex(2);
        // With OFF, finishing the last track clears the index to -1.
        playlist.advance(AdvanceReason.COMPLETED);
        assertEquals("the list ends", -1, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(2);
        playlist.advance(AdvanceReason.COMPLETED);
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setShuffleMode(ShuffleMode.SHUFFLE);
        // Twenty manual advances in shuffle mode, each of which must land on a valid index other
        // than the one before.
        for (int i = 0; i < 20; i++) {
            int before = playlist.getCurrentIndex();
            playlist.advance(AdvanceReason.MANUAL);
            assertTrue(playlist.isValidIndex(playlist.getCurrentIndex()) && playlist.getCurrentIndex() != before);
        }
    }

    @Test
    public void theAdapterShowsEachItemInTheStationsRow() {
        Playlist playlist = new PlaylistExpander(app).addTracks(new String[] {"http://localhost:8000/s"},
                new String[] {"Title"}, new String[] {"Description"}, new String[] {"stream"}).build();

        // The second argument is null, and the row layout is station Radio103522's.
        PlaylistAdapter adapter = new PlaylistAdapter(app, null, R.layout.audio_list_row_radio103522);
        // With no playlist set, the adapter has zero rows.
        assertEquals(0, adapter.getCount());
        adapter.setPlaylist(playlist);
        assertEquals(1, adapter.getCount());
        assertEquals(playlist.getItem(0), adapter.getItem(0));
        View row = adapter.getView(0, null, new FrameLayout(app));
        // text1 shows the item's title and text2 its description.
        assertEquals("Title", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Description", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
