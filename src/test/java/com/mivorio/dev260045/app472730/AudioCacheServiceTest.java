/*
 * Exercises AudioCacheService against a local HTTP server. A start intent begins each operation,
 * the helper service it starts is run by hand, and the outcome is read from the broadcasts sent
 * and the files on disk. The tests cover download, cache hit, delete, refusing an HTML reply, and
 * saving the cache index and loading it again in a new service instance.
 */
package com.mivorio.dev260045.app472730;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by every action, extra and broadcast name the service uses.
     */
    private static final String P = "com.mivorio.dev260045.app472730.";
    /**
     * Body served for the track URL, which the test compares byte for byte with the cached file.
     */
    private static final byte[] TRACK = { 'R', 'I', 'F', 'F', 1, 2, 3, 4 };

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Storage is reported as mounted before each test, so code that checks the storage state
        // finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Background work (downloads, deletes) runs at once; its results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/track.wav", exchange -> answer(exchange, "audio/wav", TRACK));
        // The HTML page lets refusesAnHtmlAnswer check that a text/html reply is not cached.
        server.createContext("/page", exchange -> answer(exchange, "text/html; charset=utf-8", "<html></html>".getBytes()));
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Intent action(String action, String extra, String value) {
        // For example, action("DOWNLOAD", "FROM_URI", url) builds the intent with action
        // AudioCache.action.DOWNLOAD (under the prefix), carrying url in extra.FROM_URI.
        return new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value);
    }

    /** Hands the service AudioCacheService started to its Robolectric instance, as the system would. */
    private void runStartedService() {
        // Takes the next start request the shadow application recorded. If none was recorded,
        // started is null and getComponent fails.
        Intent started = shadowOf(app).getNextStartedService();
        String name = started.getComponent().getClassName();
        if (name.equals(FileDownloader.class.getName())) {
            Robolectric.buildService(FileDownloader.class, started).create().startCommand(0, 1);
        } else if (name.equals(AudioCacheSaver.class.getName())) {
            // AudioCacheSaver and AudioCacheLoader run by calling onHandleIntent directly on this
            // thread, not on an IntentService worker.
            Robolectric.buildIntentService(AudioCacheSaver.class, started).create().get().onHandleIntent(started);
        } else {
            Robolectric.buildIntentService(AudioCacheLoader.class, started).create().get().onHandleIntent(started);
        }
        // Runs what the helper posted back to the main thread, so the test sees the broadcasts
        // that follow.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches from the newest broadcast backwards, so a repeated action yields its latest
        // intent, and returns null when none matches.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((P + "AudioCache.broadcast." + action).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void downloadsIntoTheCacheAnswersFromItThenDeletes() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String url = base + "/track.wav";
        service.onStartCommand(action("DOWNLOAD", "FROM_URI", url), 0, 1);
        runStartedService();

        Intent downloaded = lastBroadcast("DOWNLOADED");
        String path = downloaded.getStringExtra(P + "extra.TO_PATH");
        assertEquals(url, downloaded.getStringExtra(P + "extra.FROM_URI"));
        // The cached file must sit directly inside the service's cache directory.
        assertEquals(new File(service.getCacheDirPath()), new File(path).getParentFile());
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));

        // A second request for the same URL, with start id 2, is answered from the cache and
        // starts no helper service.
        service.onStartCommand(action("DOWNLOAD", "FROM_URI", url), 0, 2);
        assertEquals(path, lastBroadcast("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());

        service.onStartCommand(action("DELETE", "FROM_URI", url), 0, 3);
        // The delete finishes through the main looper, so the looper is idled before the broadcast
        // and the file are checked.
        idle();
        assertEquals(path, lastBroadcast("DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isDownloaded(url));
    }

    @Test
    public void refusesAnHtmlAnswer() {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String url = base + "/page";
        service.onStartCommand(action("DOWNLOAD", "FROM_URI", url), 0, 1);
        runStartedService();

        // The HTML reply produces an ERROR broadcast and ERROR status, and no file exists at the
        // path the URL maps to.
        assertNotNull(lastBroadcast("ERROR"));
        assertNull(lastBroadcast("DOWNLOADED"));
        assertEquals(CacheState.ERROR, service.getStatus(url));
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void aSavedCacheLoadsBackWithItsEntries() {
        ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
        String url = base + "/track.wav";
        first.get().onStartCommand(action("DOWNLOAD", "FROM_URI", url), 0, 1);
        runStartedService();
        String path = first.get().getFilePath(url);
        // The index is saved under a file name, and a fresh service later loads that same name.
        first.get().onStartCommand(action("SAVE_CACHE", "FILENAME", "Radio103522_cache.dat"), 0, 2);
        runStartedService();
        assertNotNull(lastBroadcast("SAVED"));
        // Destroying the first service before building the second shows that the entries come from
        // the saved file and not from memory.
        first.destroy();

        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        assertFalse(second.hasItem(url));
        second.onStartCommand(action("LOAD_CACHE", "FILENAME", "Radio103522_cache.dat"), 0, 1);
        runStartedService();
        assertEquals("Radio103522_cache.dat", lastBroadcast("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(second.isDownloaded(url));
        assertEquals(CacheState.DOWNLOADED, second.getStatus(url));
        // The loaded entry points at the same file path the first service used.
        assertEquals(path, second.getFilePath(url));
    }
}
