package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Reads the SHOUTcast v1 status page /7.html of a live stream's server on a background thread and
 * delivers it once as a StreamInfo, unless the task has been cancelled. The page's body is the line
 * currentlisteners,status,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle.
 * On failure the listener gets onError with the stream URL the task was executed with, then
 * StreamInfo.empty(). The stations keep that URL as their last bad 7.html on codes -1 and -3, and
 * then show empty info for it without asking again.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> {
    /** No status page: bad URL, no connection, or an HTTP status other than 200. */
    static final int ERROR_NO_PAGE = -1;
    /** The server did not answer in time. */
    static final int ERROR_TIMEOUT = -2;
    /** The page is not a SHOUTcast status line. */
    static final int ERROR_NOT_STATUS = -3;

    private static final int TIMEOUT_MILLIS = 10000;

    private PlaybackListener listener;
    private String url;
    private int errorCode;

    public StreamInfoTask(final PlaybackListener playbackListener) {
        super();
        listener = playbackListener;
    }

    /**
     * Only params[0], the stream URL, is read: its host and port serve /7.html.
     */
    @Override
    protected final StreamInfo doInBackground(final String... params) {
        url = params[0];
        HttpURLConnection connection = null;
        try {
            final URL streamUrl = new URL(url);
            connection = (HttpURLConnection) new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // SHOUTcast v1 servers send the stream instead of the page to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_NO_PAGE;
                return StreamInfo.empty();
            }
            final StreamInfo info = parse(read(connection.getInputStream()));
            if (info == null) {
                errorCode = ERROR_NOT_STATUS;
                return StreamInfo.empty();
            }
            return info;
        } catch (SocketTimeoutException e) {
            errorCode = ERROR_TIMEOUT;
        } catch (IOException e) {
            errorCode = ERROR_NO_PAGE;
        } catch (RuntimeException e) {
            e.printStackTrace();
            errorCode = ERROR_NO_PAGE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return StreamInfo.empty();
    }

    private static String read(final InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The page's text without its tags, split at the first six commas: six numbers, then the song
     * title, which may hold commas itself. Null when the text is not such a line.
     */
    private static StreamInfo parse(final String page) {
        final String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(final StreamInfo info) {
        // A cancelled task never reports, even when a result arrives.
        if (!isCancelled() && listener != null) {
            if (errorCode != 0) {
                listener.onError(url, errorCode);
            }
            listener.onStreamInfo(info);
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener stops any delivery after cancellation.
        listener = null;
    }
}
