/*
 * Stand-in for ExoPlayer 1.x's DefaultHttpDataSource: opens a URL over HTTP(S) with its user agent
 * and timeouts; a non-2xx answer or a refused content type is an IOException.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Predicate;

public class DefaultHttpDataSource implements DataSource {

    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final BandwidthMeter listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private HttpURLConnection connection;

    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate,
        BandwidthMeter listener, int connectTimeoutMillis, int readTimeoutMillis) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    public InputStream open(String uri) throws IOException {
        connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        connection.setRequestProperty("User-Agent", userAgent);
        int responseCode = connection.getResponseCode();
        // This stub throws a plain IOException for a non-2xx code or a refused type; ExoPlayer
        // throws InvalidResponseCodeException or InvalidContentTypeException, both IOExceptions.
        if (responseCode < 200 || responseCode > 299) {
            close();
            throw new IOException("Response code " + responseCode + " for " + uri);
        }
        if (contentTypePredicate != null && !contentTypePredicate.test(connection.getContentType())) {
            close();
            throw new IOException("Content type refused for " + uri);
        }
        return connection.getInputStream();
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
