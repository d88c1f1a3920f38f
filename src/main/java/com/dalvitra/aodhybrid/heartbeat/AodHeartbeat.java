/*
 * Polls a URL on a background thread once per HTTP_TIMEOUT seconds and tells the listener when no
 * HTTP 200 has been seen for longer than that timeout. start() launches one worker thread, and
 * stop() clears mThread, which the loop checks before each pass. Each 200 reply resets the
 * reference time, while failed requests and other status codes only let the gap grow.
 */
package com.dalvitra.aodhybrid.heartbeat;

import android.content.Context;
import android.os.SystemClock;

import com.dalvitra.aodhybrid.AodUrl;
import com.dalvitra.aodhybrid.GlobalVariables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import timber.log.Timber;

public class AodHeartbeat implements Runnable {
  private AodHeartbeatListener mListener;
  private SecureRandom mRandom = new SecureRandom();
  private boolean readRequest = true;
  private String mUrlString;
  private volatile Thread mThread;
  private Context context;

  public AodHeartbeat(String urlString, AodHeartbeatListener listener, Context context) {
    this.mUrlString = urlString;
    this.mListener = listener;
    this.context = context;
  }

  public void start() {
    if (mThread == null) {
      mThread = new Thread(this);
      mThread.start();
    }
  }

  public void stop() {
    // Does not wait; a request in progress and the following sleep still complete, but the mThread
    // check then keeps the listener silent.
    if (mThread != null) {
      mThread = null;
    }
  }

  public interface AodHeartbeatListener {
    void serverDisappeared();
  }

  @Override
  public void run() {
    // elapsedRealtime is monotonic, so wall-clock changes do not skew gaps; the start time counts
    // as the last success until the first 200.
    long initialTimeMS = SystemClock.elapsedRealtime(), timeLastHeartbeatMS;

    while (Thread.currentThread() == mThread) {
      // Built from the URL each pass only to be logged.
      AodUrl aodUrl = new AodUrl(mUrlString);
      Timber.d(aodUrl.toString());

      HttpURLConnection urlConnection = null;
      try {
        Timber.d("Connecting to: %s", mUrlString);
        URL url = new URL(mUrlString);

        urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setRequestProperty("User-Agent", GlobalVariables.USER_AGENT);
        urlConnection.setConnectTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
        urlConnection.setReadTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
        int respCode = urlConnection.getResponseCode();
        Timber.d("Response Code: %d", respCode);
        if (respCode == HttpURLConnection.HTTP_OK) {
          if (readRequest) {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String responseText = readStream(in);
            in.close();
            Timber.d("Content: %s", responseText);
          }

          // Only a 200 reply moves the reference time forward.
          initialTimeMS = SystemClock.elapsedRealtime();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      } finally {
        if (urlConnection != null) urlConnection.disconnect();
      }

      timeLastHeartbeatMS = SystemClock.elapsedRealtime() - initialTimeMS;
      Timber.d("Time since last heartbeat: %d%n", timeLastHeartbeatMS);

      // Example with HTTP_TIMEOUT 5: after a 200 at time 0 and a 5000 ms sleep, a failed request
      // measures just over 5000 ms, so one missed reply already fires; it fires again on each
      // later failing pass because nothing resets the time.
      if ((timeLastHeartbeatMS > GlobalVariables.HTTP_TIMEOUT * 1000) && (mThread != null) && (mListener != null)) {
        mListener.serverDisappeared();
      }

      try {
        // An interrupt is logged and the loop continues; only clearing mThread stops it.
        Thread.sleep(GlobalVariables.HTTP_TIMEOUT * 1000);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }
  }

  /**
   * Turns each byte directly into one char with no charset decoding; the text is only logged.
   */
  private static String readStream(InputStream is) throws IOException {
    StringBuilder sb = new StringBuilder();
    int ch;

    while (true) {
      ch = is.read();
      if (ch != -1) {
        sb.append((char) ch);
      } else {
        break;
      }
    }

    return sb.toString();
  }
}
