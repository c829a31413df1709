/*
 * Probes a URL with a single HTTP request and reduces the outcome to a boolean.
 */
package com.priritor.esradio.util;

import java.net.HttpURLConnection;
import java.net.URL;

/** Checks that a stream URL still answers with an HTTP status below 400. */
public class ConnectionChecker {
    private final URL url;

    public ConnectionChecker(URL url) {
        this.url = url;
    }

    public boolean check() {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each give up after 5 s, so one check blocks for a bounded
            // time.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                // e.g. 200 or a 3xx gives true, while 404 or 500 gives false.
                return connection.getResponseCode() < 400;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure counts as down, including a timeout or a ClassCastException from a URL
            // that is not HTTP.
            return false;
        }
    }
}
