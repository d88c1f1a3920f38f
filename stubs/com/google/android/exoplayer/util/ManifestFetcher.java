/*
 * Stand-in for ExoPlayer 1.x's ManifestFetcher: singleLoad fetches and parses the manifest on a
 * thread of its own and calls back on the given looper; the chunk sources read the manifest that
 * it keeps.
 */
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DefaultHttpDataSource;

import java.io.IOException;
import java.io.InputStream;

public class ManifestFetcher<T> {

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final DefaultHttpDataSource dataSource;
    private final Parser<T> parser;
    private volatile T manifest;

    public ManifestFetcher(String manifestUri, DefaultHttpDataSource dataSource, Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public T getManifest() {
        return manifest;
    }

    public void singleLoad(Looper callbackLooper, ManifestCallback<T> callback) {
        Handler handler = new Handler(callbackLooper);
        new Thread(() -> {
            try (InputStream in = dataSource.open(manifestUri)) {
                T loaded = parser.parse(manifestUri, in);
                manifest = loaded;
                handler.post(() -> callback.onSingleManifest(loaded));
            } catch (IOException e) {
                handler.post(() -> callback.onSingleManifestError(e));
            } finally {
                dataSource.close();
            }
        }, "ManifestFetcher").start();
    }
}
