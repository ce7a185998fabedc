package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs one station screen as the app starts it: the stream stand-in (reached as localhost:8000),
 * the home screen, a click on the station's row, the station activity built from the intent that
 * click started, its playlist manager and AudioService fed with the intents the station starts, and the broadcasts
 * delivered back on the main looper. A station test opens it and drives the screen:
 * <pre>
 * StationHarness h = StationHarness.open(Radio103522.class);
 * h.click(R.id.play);                      // then h.audio.getState(), h.text(R.id.track_title) ...
 * h.contextItem(0, R.string.audio_context_menu_track_info);
 * h.await(() -&gt; h.dialog() != null);     // work on other threads (stream status) arrives
 * </pre>
 */
public final class StationHarness {
    static final int STREAM_PORT = 8000;
    private static final long TIMEOUT_MS = 15000;
    /** The port the stand-in of this test JVM listens on. */
    private static int serverPort;

    /** The station's number, e.g. "103522". */
    public final String number;
    public final Activity home;
    public final AudioService audio;
    /** The short actions (LOAD, SAVE, EXPAND, CANCEL) the station's playlist manager was given. */
    public final List<String> managerActions = new ArrayList<>();
    /**
     * The short actions (PLAY, PAUSE, STOP, SKIP, REWIND) the station started AudioService with;
     * START is its bind, which Robolectric lists among the started services too.
     */
    public final List<String> audioActions = new ArrayList<>();
    /** Intents the station started for services other than AudioService and its manager. */
    public final List<Intent> otherServices = new ArrayList<>();
    public ActivityController<? extends Activity> controller;
    public Activity station;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<AudioService> audioController;
    private int startId;

    /** Opens the station from the home screen and runs what its start asks for. */
    public static StationHarness open(Class<? extends Activity> stationClass) throws Exception {
        startStreamServer();
        return new StationHarness(stationClass);
    }

    /**
     * Drives a station's jobs as a user would, from the home screen: the list expanded from its
     * .m3u (then loaded from the saved json while fresh, and expanded again by Refresh), play,
     * next, prev, pause with the time label blinking, stop, the track-info dialog with the
     * stand-in's stream status (kept across a rotation), the no-track case, share, shuffle,
     * repeat, go-to-current-track and up. A station that shows no message when asked for track
     * info with no track passes false.
     */
    public static void driveJobs(Class<? extends Activity> stationClass, boolean noTrackMessage) throws Exception {
        StationHarness h = open(stationClass);
        // Nothing saved yet: the manager expands the .m3u into the stand-in's stream.
        assertEquals(Arrays.asList("LOAD", "EXPAND"), h.managerActions);
        assertEquals(1, h.list().getCount());
        assertEquals(h.streamUrl(), ((AudioItem) h.list().getItemAtPosition(0)).getUri());

        h.click(R.id.play);
        assertEquals(PlaybackState.Playing, h.audio.getState());
        assertEquals("Radio " + h.number, h.text(R.id.track_title));
        assertEquals(View.GONE, h.view(R.id.play).getVisibility());
        h.idleFor(2000);
        assertTrue(h.text(R.id.time_current).matches("0:0[12]"));
        h.click(R.id.next);
        h.click(R.id.prev);
        assertEquals(Arrays.asList("START", "PLAY", "SKIP", "REWIND"), h.audioActions);
        assertEquals(PlaybackState.Playing, h.audio.getState());

        // Paused, the time label blinks; stopped, it shows again.
        h.click(R.id.pause);
        assertEquals(PlaybackState.Paused, h.audio.getState());
        assertEquals(View.VISIBLE, h.view(R.id.play).getVisibility());
        h.idleFor(500);
        assertEquals(View.INVISIBLE, h.view(R.id.time_current).getVisibility());
        h.idleFor(500);
        assertEquals(View.VISIBLE, h.view(R.id.time_current).getVisibility());

        h.click(R.id.stop);
        assertEquals(PlaybackState.Stopped, h.audio.getState());
        assertEquals("0:00", h.text(R.id.time_current));
        assertEquals(0, ((SeekBar) h.view(R.id.seekbar)).getProgress());
        h.idleFor(1000);
        assertEquals(View.VISIBLE, h.view(R.id.time_current).getVisibility());

        assertTrue(h.contextItem(0, R.string.audio_context_menu_track_info));
        assertTrue(h.await(() -> h.dialog() != null && h.dialog().findViewById(R.id.shoutcast_text) != null));
        String status = ((TextView) h.dialog().findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.startsWith("Stream is online") && status.contains("Bitrate: 128"));

        // Rotation keeps the dialog and reloads the saved playlist instead of expanding it again.
        int handled = h.managerActions.size();
        h.recreate();
        assertTrue(h.dialog().isShowing());
        assertEquals(status, ((TextView) h.dialog().findViewById(R.id.shoutcast_text)).getText().toString());
        List<String> sinceRotation = h.managerActions.subList(handled, h.managerActions.size());
        assertTrue(sinceRotation.contains("LOAD") && !sinceRotation.contains("EXPAND"));
        assertEquals(1, h.list().getCount());
        assertTrue(h.option(R.id.refresh));
        assertTrue(h.managerActions.lastIndexOf("EXPAND") > handled);

        h.station.showDialog(3);
        if (noTrackMessage) {
            // Asked with no track, the station says it could not get the info.
            h.pump();
            assertEquals("Unable to get track info", h.toast());
        } else {
            // This station only takes its loading dialog away, without a message.
            assertNotNull(shadowOf(h.station).getDialogById(3));
            h.pump();
            assertNull(shadowOf(h.station).getDialogById(3));
            assertNull(h.toast());
        }

        assertTrue(h.contextItem(0, R.string.audio_context_menu_share));
        Intent share = h.startedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Radio " + h.number));

        h.click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", h.toast());
        assertEquals(ShuffleMode.SHUFFLE, h.audio.getPlaylist().getShuffleMode());
        h.click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off", h.toast());
        assertEquals(ShuffleMode.SEQUENTIAL, h.audio.getPlaylist().getShuffleMode());
        assertTrue(h.option(R.id.shuffle_mode_off));
        assertEquals(ShuffleMode.SEQUENTIAL, h.audio.getPlaylist().getShuffleMode());
        h.click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", h.toast());
        assertEquals(RepeatMode.ONE_TRACK, h.audio.getPlaylist().getRepeatMode());
        assertTrue(h.option(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, h.audio.getPlaylist().getRepeatMode());
        h.click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", h.toast());
        assertEquals(RepeatMode.OFF, h.audio.getPlaylist().getRepeatMode());
        assertTrue(h.option(R.id.goto_current_track));
        assertEquals("No current track", h.toast());

        assertTrue(h.up());
        assertEquals(HomeActivity.class.getName(), h.startedActivity().getComponent().getClassName());
    }

    private StationHarness(Class<? extends Activity> stationClass) throws Exception {
        number = stationClass.getSimpleName().substring("Radio".length());
        audioController = Robolectric.buildService(AudioService.class).create();
        audio = audioController.get();
        IBinder binder = audio.onBind(new Intent("com.mivorio.dev260045.app472730.audio.action.START",
                null, app, AudioService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl()),
                new ShadowMediaPlayer.MediaInfo((int) Duration.ofDays(1).toMillis(), 0));

        home = AppStart.startMain();
        ListView rows = ((ListActivity) home).getListView();
        int position = Arrays.asList(home.getResources().getStringArray(R.array.activity_000_classes))
                .indexOf(stationClass.getSimpleName());
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(stationClass.asSubclass(Activity.class), intent).setup();
        station = controller.get();
        pump();
    }

    /** The stand-in's stream for this station, as its .m3u names it. */
    public String streamUrl() {
        return "http://localhost:" + STREAM_PORT + "/radio" + number + "/stream";
    }

    /**
     * Runs the main looper and hands every service intent started meanwhile to its service, until
     * no more are started.
     */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String type = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            String action = String.valueOf(intent.getAction());
            action = action.substring(action.lastIndexOf('.') + 1);
            if (type.equals(AudioService.class.getName())) {
                audioActions.add(action);
                audioController.withIntent(intent).startCommand(0, ++startId);
            } else if (type.endsWith("_PlaylistManager")) {
                managerActions.add(action);
                try {
                    Robolectric.buildIntentService(Class.forName(type).asSubclass(IntentService.class), intent)
                            .create().handleIntent().destroy();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            } else {
                otherServices.add(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pumps until the condition holds (work on other threads included); false on time-out. */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    public ListView list() {
        return ((ListActivity) station).getListView();
    }

    public View view(int id) {
        return station.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        pump();
    }

    public void clickRow(int position) {
        ListView rows = list();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        pump();
    }

    /**
     * Builds the options menu as the window would and chooses the item; false when the menu does
     * not offer it.
     */
    public boolean option(int id) {
        MenuBuilder menu = new MenuBuilder(station);
        station.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        station.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id);
        if (item == null || !item.isVisible()) {
            return false;
        }
        station.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        pump();
        return true;
    }

    /** Presses the action bar's up button; true when handled. */
    public boolean up() {
        boolean handled = shadowOf(station).clickMenuItem(android.R.id.home);
        pump();
        return handled;
    }

    /**
     * Opens the context menu of a list row and chooses the item with the given title; false when
     * the menu does not offer it.
     */
    public boolean contextItem(int position, int titleId) {
        ListView rows = list();
        View row = rows.getAdapter().getView(position, null, rows);
        ContextMenuBuilder menu = new ContextMenuBuilder(station);
        station.onCreateContextMenu(menu, rows, new AdapterView.AdapterContextMenuInfo(row, position, position));
        String title = station.getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                station.onContextItemSelected(item);
                pump();
                return true;
            }
        }
        return false;
    }

    /** The text of the latest toast, or null. */
    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity the station started (share chooser, up to home ...), or null. */
    public Intent startedActivity() {
        return shadowOf(station).getNextStartedActivity();
    }

    /** Recreates the station as a rotation does. */
    public Activity recreate() {
        controller.recreate();
        station = controller.get();
        pump();
        return station;
    }

    /**
     * Starts stubs/StreamServer.java on port 8000 unless something answers there already, and waits
     * until it answers. The server lives until the test JVM exits.
     */
    /**
     * Starts the stand-in once per test JVM on a free port, and routes the stations' requests for
     * localhost:8000 to it, so that test runs side by side never share (or lose) one server.
     */
    static synchronized void startStreamServer() throws Exception {
        if (serverPort == 0) {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process server = new ProcessBuilder(java, "stubs/StreamServer.java", String.valueOf(port))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long end = System.currentTimeMillis() + 60000;
            while (!answers(port)) {
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("stream stand-in did not start on port " + port);
                }
                Thread.sleep(100);
            }
            serverPort = port;
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean stream = "localhost".equals(uri.getHost()) && uri.getPort() == STREAM_PORT;
                return Collections.singletonList(stream
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", serverPort))
                        : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("localhost", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
