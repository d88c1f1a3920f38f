/*
 * Fetches an authorization token over HTTP on a background thread and refreshes it once a minute.
 * start launches the worker only if none is recorded. The worker waits one second, then loops
 * while it is still the thread held in mThread, storing the whole body of each 200 response as the
 * token. getToken returns the latest token, or an empty string before the first success.
 */
package com.dalvitra.aodhybrid;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class AuthManager implements Runnable {

    private final static int POLL_INTERVAL_MS = 60000;

    @SuppressWarnings("unused")
    private Context context;
    private String mUrlString;
    /**
     * Volatile so the worker's write reaches getToken callers; a failed or non-200 request keeps
     * the previous value.
     */
    private volatile String mToken = "";

    /**
     * The worker compares itself to this on every pass; volatile so the clearing done by stop is
     * seen.
     */
    private volatile Thread mThread;

    public AuthManager (String urlString, Context context) {
        this.mUrlString = urlString;
        this.context = context;
    }

    public void start() {
        if (mThread == null) {
            mThread = new Thread(this);
            mThread.start();
        }

    }

    public void stop() {
        if (mThread != null) {
            // There is no interrupt, so the worker may finish a request and a sleep of up to 60 s
            // before it exits; start after stop creates a second thread meanwhile.
            mThread = null;
        }
    }

    public String getToken() {
        return mToken;
    }


    @Override
    public void run() {
        try {
            Timber.d("Sleeping for %d ms", 1000);
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while(Thread.currentThread() == mThread) {
            // Parsed only for the log line; the connection uses the raw string.
            AodUrl aodurl = new AodUrl(mUrlString);
            Timber.d(aodurl.toString());
            HttpURLConnection urlConnection = null;
            try {
                Timber.d("Connecting to: %s", mUrlString);
                URL url = new URL(mUrlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", GlobalVariables.USER_AGENT);
                // HTTP_TIMEOUT is in seconds; the default 60 gives 60000 ms each for connecting
                // and for reading.
                urlConnection.setConnectTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                urlConnection.setReadTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);

                int responseCode = urlConnection.getResponseCode();
                Timber.d("Response Code: %d", responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String token = readStream(in);
                    in.close();
                    Timber.d("Auth token received");
                    mToken = token;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            try {
                Timber.d("Sleeping for %d ms", POLL_INTERVAL_MS);
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Converting InputStream to String
    private static String readStream(InputStream in ) throws IOException {
        StringBuilder out = new StringBuilder();
        int data = in.read();
        while(data != -1) {
            // Each byte becomes one char, so multi-byte UTF-8 characters turn into several chars.
            out.append((char) data);
            data = in.read();
        }
        return out.toString();
    }

}
