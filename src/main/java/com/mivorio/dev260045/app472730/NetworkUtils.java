/*
 * Static network helpers: resolve a possibly relative media URL against a base, report the state
 * of the active connection, and probe a URL with an HTTP HEAD request. Most failures are logged
 * and become an empty string or false rather than being thrown. None of the methods keep state
 * between calls.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {
    /**
     * A url that starts with http:, https: or rtsp: (in any case) is returned unchanged. Any other
     * url is resolved against baseUrl with java.net.URI and kept only if URLUtil accepts the
     * result. A null url, bad syntax or a rejected result gives "". Example: "a/b.mp3" against a
     * base ending in "/dir/list" yields the base's part up to "/dir/" followed by "a/b.mp3".
     */
    public static String resolveUrl(String url, String baseUrl) {
        String resolved = "";
        if (url != null) {
            boolean isCompleteUrl;
            // The length guards keep substring from throwing: a 5-character prefix test needs a
            // length above 4, and a 6-character test needs a length above 5.
            if (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) {
                isCompleteUrl = true;
            } else if (url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))) {
                isCompleteUrl = true;
            } else {
                isCompleteUrl = url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5));
            }

            if (isCompleteUrl) {
                resolved = url;
            } else {
                try {
                    // A null baseUrl makes the URI constructor throw NullPointerException, which
                    // is not caught here and reaches the caller.
                    URI resolvedUri = new URI(baseUrl).resolve(new URI(url));
                    if (resolvedUri != null) {
                        resolved = resolvedUri.toString();
                        if (!URLUtil.isValidUrl(resolved)) {
                            resolved = "";
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    resolved = "";
                }
            }
        }
        return resolved;
    }

    /**
     * Returns false when the active network is a non-roaming ethernet or Wi-Fi link. Otherwise it
     * returns whether an active network exists and is connected, so no network at all also gives
     * false.
     */
    public static boolean isUnmeteredConnected(Context context) {
        boolean connected = true;
        boolean onWifi = false;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Types 9 and 1 are ethernet and wifi
        if (networkInfo != null && !networkInfo.isRoaming() && (networkInfo.getType() == 9 || networkInfo.getType() == 1)) {
            onWifi = true;
        }
        if (!onWifi) {
            // The network info is fetched again from the ConnectivityManager before its connected
            // state is checked.
            networkInfo = getActiveNetworkInfo(context);
            if (networkInfo == null || !networkInfo.isConnected()) {
                connected = false;
            }
            return connected;
        }
        return false;
    }

    /**
     * Sends a HEAD request and returns true only for status 200; any other status gives false.
     * Null or empty input, bad URI syntax, and I/O or argument errors are logged and give false.
     */
    public static boolean isUrlReachable(String urlToCheck) {
        boolean reachable = false;
        if (urlToCheck == null || urlToCheck.length() <= 0) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URI(urlToCheck).toURL().openConnection();
            try {
                connection.setRequestMethod("HEAD");
                if (connection.getResponseCode() == 200) {
                    reachable = true;
                }
            } catch (Throwable th) {
                // The connection is disconnected before any exception propagates to the outer
                // catches; exception types they do not list escape the method.
                connection.disconnect();
                throw th;
            }
            connection.disconnect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return reachable;
    }

    /**
     * "connectivity" is the value of Context.CONNECTIVITY_SERVICE; getActiveNetworkInfo returns
     * null when no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
    }
}
