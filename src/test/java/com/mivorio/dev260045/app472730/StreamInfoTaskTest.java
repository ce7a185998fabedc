/*
 * Tests StreamInfoTask against real local HTTP servers: each test starts a com.sun HttpServer on a
 * free port that serves a chosen /7.html page, runs the task on a stream URL on that host, and
 * collects whatever the PlaybackListener receives into results. run blocks until the task
 * finishes, then drains the Robolectric main looper so the listener calls are already in results
 * when the assertions run. Every server started is kept in servers and stopped after each test.
 */
package com.mivorio.dev260045.app472730;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Shared by both listener callbacks in the order they fire: a StreamInfo from onStreamInfo, or
     * "url code" text from onError.
     */
    private final List<Object> results = new ArrayList<>();

    @After
    public void stopServers() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    @Test
    public void readsTheStreamServersStatusLine() throws Exception {
        // The status page sits at the server root while the stream URL has a path, so the task
        // must fetch /7.html from the stream's host; the title keeps its comma, so only the first
        // six commas split fields.
        String stream = server("<html><body>2,1,5,32,3,128,Tone, live</body></html>") + "/radio103522/stream";
        StreamInfo info = (StreamInfo) run(stream).get(0);
        assertEquals(1, results.size());
        assertEquals(1, info.getStatus());
        assertEquals(2, info.getCurrentListeners());
        assertEquals(5, info.getPeakListeners());
        assertEquals(32, info.getMaxListeners());
        assertEquals(3, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Tone, live", info.getSongTitle());
    }

    @Test
    public void namesTheStreamUrlOfABadStatusPageThenGivesEmptyInfo() throws Exception {
        String noPage = server(null) + "/radio103522/stream";
        // With no /7.html context the server answers 404; the listener gets the stream URL with -1
        // and then still gets StreamInfo.empty().
        assertEquals(List.of(noPage + " -1", StreamInfo.empty()), run(noPage));
        // run returns this same shared list, so it is emptied before the second case.
        results.clear();
        // A page that answers but holds no status line gives -3 instead.
        String notStatus = server("<html><body>It works!</body></html>") + "/stream";
        assertEquals(List.of(notStatus + " -3", StreamInfo.empty()), run(notStatus));
    }

    /** A server whose /7.html answers the page, or has no /7.html when the page is null. */
    private String server(String page) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        if (page != null) {
            server.createContext("/7.html", exchange -> {
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        servers.add(server);
        return "http://localhost:" + server.getAddress().getPort();
    }

    private List<Object> run(String streamUrl) throws Exception {
        StreamInfoTask task = new StreamInfoTask(new PlaybackListener() {
            @Override
            public void onStreamInfo(StreamInfo info) {
                results.add(info);
            }

            @Override
            public void onError(String url, int code) {
                results.add(url + " " + code);
            }
        });
        task.execute(streamUrl);
        // get waits for the background work; idle then runs the callbacks posted to the main
        // looper, which would otherwise stay queued under Robolectric.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }
}
