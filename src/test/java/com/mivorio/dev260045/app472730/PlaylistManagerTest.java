/*
 * Drives each station's playlist manager, an IntentService found by class name, the way a station
 * does. The test puts a template playlist in the manager's static slot and takes the intent from
 * Robolectric's started-service queue. It then builds the service and calls its onHandleIntent by
 * reflection. Results are read from the manager's STATUS entry in SharedPreferences, the
 * broadcasts Robolectric recorded and files in the app's files directory. A loopback HttpServer
 * answers every playlist request. Its switches make it fail with 502 or hold one station's request
 * until released, so cancelling can be tested mid-fetch.
 */
package com.mivorio.dev260045.app472730;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 26 playlist managers driven as a station drives them: the station's template playlist in the
 * manager's slot, the intent started with the station's extras, taken from Robolectric and handled
 * by the IntentService. The stations' arrays name http://localhost:8000/radioN.m3u; so that no test
 * needs port 8000, the JVM's proxy selector sends those requests to a server on a free port, which
 * answers like the stream stand-in (an .m3u naming the station's stream).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The 26 station numbers, matching the home list's row count. Each number names a
     * Radio<n>_PlaylistManager class, its track arrays and its playlist file.
     */
    static final String[] STATIONS = {"103522", "103526", "103530", "103534", "103538", "103542",
            "103550", "103559", "103564", "103568", "103581", "103594", "103599", "103607", "103611",
            "103615", "103619", "103623", "103628", "103632", "103636", "103640", "103643", "103647",
            "103649", "171488"};
    /**
     * Package prefix with a trailing dot, so class and action names are built by plain
     * concatenation.
     */
    static final String P = "com.mivorio.dev260045.app472730.";
    /**
     * Prefix of every extra key the managers read and put on their broadcasts.
     */
    static final String EXTRA = P + "PlaylistManager.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    private ProxySelector originalProxySelector;
    private HttpServer server;
    /**
     * Server switches, volatile because the server's pool threads read them while the test thread
     * sets them; reachable false makes every request end with 502.
     */
    private volatile boolean reachable = true;
    private volatile String heldStation = null;
    private volatile CountDownLatch requestArrived = null;
    /**
     * Starts at count zero, so awaiting it would return at once; the cancel test swaps in a fresh
     * one-count latch for each station.
     */
    private volatile CountDownLatch release = new CountDownLatch(0);

    @Before
    public void startServer() throws IOException {
        // Port 0 binds a free loopback port, and backlog 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Pulls the station number out of the path, for example /radio103522.m3u gives 103522;
            // a path that does not match stays whole and so equals no held station.
            String station = exchange.getRequestURI().getPath().replaceAll("^/radio(\\d+)\\.m3u$", "$1");
            // For the held station, the handler signals that the request is in, then waits up to
            // ten seconds for release; the response is still sent afterwards.
            if (station.equals(heldStation)) {
                requestArrived.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (!reachable) {
                // what a proxy answers when it cannot reach the origin server
                exchange.sendResponseHeaders(502, -1);
                exchange.close();
                return;
            }
            // A one-entry M3U with the title Radio <n> and the station's stream address, which the
            // expand test expects as the single item.
            byte[] body = ("#EXTM3U\n#EXTINF:-1,Radio " + station + "\nhttp://localhost:8000/radio" + station
                    + "/stream\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool gives each request its own thread, so a held request does not stall the
        // server.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        // The JVM-wide default is saved before routeRequestsTo replaces it, so stopServer can
        // restore it.
        originalProxySelector = ProxySelector.getDefault();
        routeRequestsTo(server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Frees any request still held, so its pool thread can finish before the server stops.
        release.countDown();
        ProxySelector.setDefault(originalProxySelector);
        server.stop(0);
    }

    @Test
    public void everyManagerExpandsItsStationSavesItAndLoadsItWhileFresh() throws Exception {
        for (String n : STATIONS) {
            Intent expand = startExpand(n);
            handle(n, expand);

            // SAVED is expected because the intent sets SAVE_AFTER_EXPANDING.
            assertEquals(n, PlaylistStatus.SAVED, status(n));
            Playlist expanded = currentPlaylist(n);
            // PLAYLIST_ID carries the template's folder.
            assertEquals(n, "Radio" + n + "/radio_playlist_472730_260045_" + n,
                    broadcastOf(n, "PLAYLIST_EXPANDED", null).getStringExtra(EXTRA + "PLAYLIST_ID"));
            assertEquals(n, 1, expanded.size());
            AudioItem stream = expanded.getItem(0);
            assertEquals("http://localhost:8000/radio" + n + "/stream", stream.getUri());
            assertEquals("Radio " + n, stream.getTitle());
            assertEquals("Live tone stream of station " + n, stream.getDescription());
            assertTrue(stream.getSource().isLive());
            assertEquals(n, "Radio" + n + "_playlist.json",
                    broadcastOf(n, "PLAYLIST_SAVED", null).getStringExtra(EXTRA + "FILENAME"));
            assertTrue(n, new File(app.getFilesDir(), "Radio" + n + "_playlist.json").exists());

            // Emptying the static slot makes the following load depend on the saved file alone.
            setCurrentPlaylist(n, null);
            // 86400000 ms is one day and the file was just written, so it must load as FRESH.
            handle(n, startLoad(n, 86400000L));
            assertEquals(n, PlaylistStatus.FRESH, status(n));
            assertNotNull(n, broadcastOf(n, "PLAYLIST_LOADED", null));
            Playlist loaded = currentPlaylist(n);
            // The loaded playlist must be equivalent to the expanded one and keep the live source
            // through JSON.
            assertTrue(n, loaded.isEquivalent(expanded));
            assertTrue(n, loaded.getItem(0).getSource().isLive());
        }
    }

    @Test
    public void everyManagerReportsStaleAndMissingFiles() throws Exception {
        for (String n : STATIONS) {
            File file = new File(app.getFilesDir(), "Radio" + n + "_playlist.json");
            // Writes the template through PlaylistStore so the file has the store's own JSON
            // layout, then moves its timestamp back.
            new PlaylistStore(template(n)).save(app, file.getName());
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // The timestamp is set 86460000 ms (one day plus one minute) before now, past the
            // 86400000 ms limit given to LOAD, hence STALE.
            json.put("timestamp", System.currentTimeMillis() - 86400000L - 60000L);
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

            handle(n, startLoad(n, 86400000L));
            assertEquals(n, PlaylistStatus.STALE, status(n));
            // Both outcomes use the PLAYLIST_NOT_LOADED kind and differ only in the STATUS extra.
            assertEquals(n, "STALE", broadcastOf(n, "PLAYLIST_NOT_LOADED", "STALE").getStringExtra(EXTRA + "STATUS"));

            assertTrue(file.delete());
            handle(n, startLoad(n, 86400000L));
            assertEquals(n, PlaylistStatus.NOT_FOUND, status(n));
            assertNotNull(n, broadcastOf(n, "PLAYLIST_NOT_LOADED", "NOT_FOUND"));
        }
    }

    @Test
    public void everyManagerReportsAPlaylistItCannotFetch() throws Exception {
        // Every playlist request now gets 502, so no station can expand.
        reachable = false;
        for (String n : STATIONS) {
            handle(n, startExpand(n));
            assertEquals(n, PlaylistStatus.ERROR_EXPANDING, status(n));
            assertEquals(n, "ERROR_EXPANDING", broadcastOf(n, "ERROR", null).getStringExtra(EXTRA + "STATUS"));
            // The failed expand must leave no saved file.
            assertFalse(n, new File(app.getFilesDir(), "Radio" + n + "_playlist.json").exists());
        }
    }

    @Test
    public void everyManagerCancelsARunningExpand() throws Exception {
        for (String n : STATIONS) {
            // Fresh latches each round, because the server holds this station's request until the
            // test releases it.
            requestArrived = new CountDownLatch(1);
            release = new CountDownLatch(1);
            heldStation = n;
            Intent expand = startExpand(n);
            // The service is built here rather than in handle, because this same instance must
            // also receive the CANCEL.
            IntentService manager = Robolectric.buildIntentService(managerClass(n), expand).create().get();
            // onHandleIntent runs on its own thread, so the test thread can deliver CANCEL while
            // the expand waits on the server.
            Thread worker = new Thread(() -> callOnHandleIntent(manager, expand));
            worker.start();
            // Waits until the fetch has reached the server, so the CANCEL arrives mid-expand.
            assertTrue(n, requestArrived.await(10, TimeUnit.SECONDS));

            app.startService(managerIntent(n, "CANCEL"));
            // Robolectric records the CANCEL intent, and passing it straight to onStartCommand
            // with start id 2 delivers it to the running instance as a second start would.
            manager.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            // release is counted down only after this join, so the worker can have ended only
            // because the cancel stopped it, not because the server answered.
            worker.join(5000);
            // Frees the held server thread whatever the outcome.
            release.countDown();

            assertFalse(n + ": the expand must stop on CANCEL", worker.isAlive());
            assertEquals(n, PlaylistStatus.CANCELLED_EXPANDING, status(n));
            assertEquals(n, "CANCELLED_EXPANDING", broadcastOf(n, "ERROR", null).getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void everyManagerReportsACancelThatCameBeforeTheExpandOnce() throws Exception {
        for (String n : STATIONS) {
            Intent expand = startExpand(n);
            IntentService manager = Robolectric.buildIntentService(managerClass(n), expand).create().get();
            app.startService(managerIntent(n, "CANCEL"));
            // The CANCEL reaches the service before onHandleIntent runs the expand.
            manager.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            // Clearing here leaves only broadcasts sent while handling the expand in the count.
            shadowOf(app).clearBroadcastIntents();
            callOnHandleIntent(manager, expand);

            assertEquals(n, PlaylistStatus.CANCELLED_EXPANDING, status(n));
            long errors = shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> (P + "Radio" + n + ".PlaylistManager.broadcast.ERROR").equals(i.getAction())).count();
            assertEquals(n, 1, errors);
        }
    }

    /** The station's template, built as its expandPlaylist builds it (no resource arrays). */
    static Playlist template(String n) {
        // Its folder is the value that PLAYLIST_EXPANDED must echo as PLAYLIST_ID.
        return new PlaylistExpander(RuntimeEnvironment.getApplication())
                .setFolder("Radio" + n + "/radio_playlist_472730_260045_" + n)
                .setLoadMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(ShuffleMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(P + "Radio" + n)
                .build();
    }

    private Intent startExpand(String n) throws Exception {
        // The template goes into the manager's static slot before the intent is sent.
        setCurrentPlaylist(n, template(n));
        Intent intent = managerIntent(n, "EXPAND");
        // Resource ids are looked up by name, and getIdentifier gives 0 for an array that does not
        // exist.
        intent.putExtra(EXTRA + "FILES_RES_ID", arrayId(n, "files"));
        intent.putExtra(EXTRA + "TITLES_RES_ID", arrayId(n, "titles"));
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", arrayId(n, "descriptions"));
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", arrayId(n, "types"));
        intent.putExtra(EXTRA + "FILENAME", "Radio" + n + "_playlist.json");
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        app.startService(intent);
        // Returns the intent Robolectric recorded as started rather than the one built, so the
        // handler gets what a started service would receive.
        return shadowOf(app).getNextStartedService();
    }

    private Intent startLoad(String n, long maxAge) throws Exception {
        Intent intent = managerIntent(n, "LOAD");
        intent.putExtra(EXTRA + "FILENAME", "Radio" + n + "_playlist.json");
        // The age limit in milliseconds; every call here passes one day.
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        app.startService(intent);
        return shadowOf(app).getNextStartedService();
    }

    private Intent managerIntent(String n, String action) throws Exception {
        // An explicit intent: the action is prefixed with the station's package-qualified name,
        // there is no data URI, and the component is the station's manager class.
        return new Intent(P + "Radio" + n + ".PlaylistManager.action." + action, null, app, managerClass(n));
    }

    private void handle(String n, Intent intent) throws Exception {
        // Clearing first means broadcastOf sees only what this run sent.
        shadowOf(app).clearBroadcastIntents();
        // A new service instance for each call; onHandleIntent then runs synchronously on the test
        // thread instead of on the IntentService's worker.
        IntentService manager = Robolectric.buildIntentService(managerClass(n), intent).create().get();
        callOnHandleIntent(manager, intent);
    }

    private static void callOnHandleIntent(IntentService manager, Intent intent) {
        try {
            // getDeclaredMethod looks only at the manager class itself, so each manager class must
            // declare onHandleIntent; setAccessible opens it because it is protected.
            Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(manager, intent);
        } catch (ReflectiveOperationException e) {
            // Lookup failures, and any exception thrown inside onHandleIntent (wrapped as
            // InvocationTargetException), surface as a failed assertion.
            throw new AssertionError(e);
        }
    }

    /** The last broadcast of that kind (with that STATUS extra when status is given), or null. */
    private Intent broadcastOf(String n, String kind, String status) {
        Intent found = null;
        // Keeps overwriting, so the last matching broadcast wins.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((P + "Radio" + n + ".PlaylistManager.broadcast." + kind).equals(intent.getAction())
                    && (status == null || status.equals(intent.getStringExtra(EXTRA + "STATUS")))) {
                found = intent;
            }
        }
        return found;
    }

    private PlaylistStatus status(String n) {
        // The status lives in SharedPreferences named after the manager; an absent entry reads as
        // UNKNOWN, and a value with no PlaylistStatus constant makes valueOf throw.
        return PlaylistStatus.valueOf(app.getSharedPreferences(P + "Radio" + n + ".PlaylistManager",
                Context.MODE_PRIVATE).getString("STATUS", "UNKNOWN"));
    }

    private static Class<? extends IntentService> managerClass(String n) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the class is not an IntentService.
        return Class.forName(P + "Radio" + n + "_PlaylistManager").asSubclass(IntentService.class);
    }

    private static Playlist currentPlaylist(String n) throws Exception {
        Method get = managerClass(n).getDeclaredMethod("getCurrentPlaylist");
        get.setAccessible(true);
        // A static method, so the receiver is null; the slot belongs to the manager class, not to
        // a service instance.
        return (Playlist) get.invoke(null);
    }

    private static void setCurrentPlaylist(String n, Playlist playlist) throws Exception {
        Method set = managerClass(n).getDeclaredMethod("setCurrentPlaylist", Playlist.class);
        set.setAccessible(true);
        set.invoke(null, playlist);
    }

    private int arrayId(String n, String kind) {
        // Array names look like Radio<n>_track_files; the result is 0 if no such array exists.
        return app.getResources().getIdentifier("Radio" + n + "_track_" + kind, "array", app.getPackageName());
    }

    private static void routeRequestsTo(int port) {
        // Replaces the JVM-wide selector so that every URI, whatever its host and port, goes
        // through an HTTP proxy at the loopback server, which is how requests for the stations'
        // port 8000 reach it.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
