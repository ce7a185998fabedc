/*
 * Stand-in for the stations' real stream servers (SHOUTcast v1 style), for running the app here.
 * Run: java stubs/StreamServer.java [port] [maxlisteners]   (defaults 8000 and 32)
 *
 * GET /radioNNNNNN.m3u      an M3U playlist naming the station's stream on this host and port
 * GET /radioNNNNNN/stream   the stream: an endless 440 Hz sine tone as WAV (PCM, 8000 Hz, 16-bit,
 *                           mono, so 128 kbit/s), sent in real time until the client disconnects;
 *                           refused with 503 while maxlisteners streams are open
 * GET /7.html               the SHOUTcast v1 status line
 *                           currentlisteners,status,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle
 *                           computed from this server's stream connections
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers playlist, stream and status requests from one HttpServer whose cached thread pool gives
 * each open stream its own thread. connect and disconnect change the shared listener counts under
 * the object lock, and statusLine reads them under the same lock. A SHOUTcast server relays the
 * audio and titles a source sends it; this stub generates its own tone and needs no source.
 */
public class StreamServer {
    static final int SAMPLE_RATE = 8000;
    static final int BITS = 16;
    static final int CHANNELS = 1;
    static final int BITRATE_KBPS = SAMPLE_RATE * BITS * CHANNELS / 1000;
    static final double TONE_HZ = 440.0;
    static final String SONG_TITLE = "Sine tone 440 Hz";

    static final Pattern M3U = Pattern.compile("/radio(\\d+)\\.m3u");
    static final Pattern STREAM = Pattern.compile("/radio(\\d+)/stream");

    final int port;
    final int maxListeners;
    int currentListeners;
    int peakListeners;
    final Set<String> uniqueListeners = new HashSet<>();

    StreamServer(int port, int maxListeners) {
        this.port = port;
        this.maxListeners = maxListeners;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        int max = args.length > 1 ? Integer.parseInt(args[1]) : 32;
        new StreamServer(port, max).start();
    }

    void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StreamServer on port " + port + ", max " + maxListeners + " listeners");
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/7.html")) {
                sendText(exchange, 200, "text/html", "<html><body>" + statusLine() + "</body></html>");
            } else if ((m = M3U.matcher(path)).matches()) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "localhost:" + port;
                }
                sendText(exchange, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Radio " + m.group(1) + "\n"
                        + "http://" + host + "/radio" + m.group(1) + "/stream\n");
            } else if (STREAM.matcher(path).matches()) {
                stream(exchange);
            } else {
                sendText(exchange, 404, "text/plain", "not found\n");
            }
        } finally {
            exchange.close();
        }
    }

    synchronized String statusLine() {
        // The status field is always 1 and the title is fixed here, whereas SHOUTcast reports 0
        // while no source is connected and gives the source's current title.
        return currentListeners + ",1," + peakListeners + "," + maxListeners + "," + uniqueListeners.size()
                + "," + BITRATE_KBPS + "," + SONG_TITLE;
    }

    synchronized boolean connect(String address) {
        if (currentListeners >= maxListeners) {
            return false;
        }
        currentListeners++;
        peakListeners = Math.max(peakListeners, currentListeners);
        uniqueListeners.add(address);
        return true;
    }

    synchronized void disconnect() {
        currentListeners--;
    }

    static void sendText(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            exchange.getResponseBody().write(body);
        }
    }

    void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
        exchange.getResponseHeaders().set("icy-name", SONG_TITLE);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        if (!connect(exchange.getRemoteAddress().getAddress().getHostAddress())) {
            sendText(exchange, 503, "text/plain", "server full\n");
            return;
        }
        try {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(wavHeader());
            // 100 ms of samples per write, paced against the clock so the stream runs in real time.
            int frameBytes = BITS / 8 * CHANNELS;
            int samplesPerChunk = SAMPLE_RATE / 10;
            byte[] chunk = new byte[samplesPerChunk * frameBytes];
            long sample = 0;
            long startNanos = System.nanoTime();
            while (true) {
                for (int i = 0; i < samplesPerChunk; i++, sample++) {
                    short value = (short) (Math.sin(2 * Math.PI * TONE_HZ * sample / SAMPLE_RATE) * 0.3 * Short.MAX_VALUE);
                    chunk[i * 2] = (byte) value;
                    chunk[i * 2 + 1] = (byte) (value >> 8);
                }
                out.write(chunk);
                out.flush();
                long aheadMillis = sample * 1000L / SAMPLE_RATE - (System.nanoTime() - startNanos) / 1000000L;
                if (aheadMillis > 0) {
                    Thread.sleep(aheadMillis);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The client went away: the stream ends here.
        } finally {
            disconnect();
        }
    }

    /** A RIFF/WAVE header whose sizes are the largest the format holds, since the stream never ends. */
    static byte[] wavHeader() {
        int dataSize = 0x7fffffff - 36;
        int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) CHANNELS)
                .putInt(SAMPLE_RATE).putInt(byteRate).putShort((short) (CHANNELS * BITS / 8)).putShort((short) BITS);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return b.array();
    }
}
