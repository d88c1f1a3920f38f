/*
 * Polls a URL on a background thread every two seconds until the server answers HTTP 200, then
 * tells the listener that discovery succeeded and ends its loop. start() creates the single worker
 * thread, and run() keeps looping only while the current thread is still the one stored in
 * mThread. stop() ends the loop by clearing that field rather than interrupting. The state moves
 * from checking to OK on a 200 reply; an SSL handshake failure is reported on each attempt, while
 * other I/O errors are only logged and the poll repeats.
 */
package com.dalvitra.aodhybrid.aoddiscover;

import android.content.Context;

import com.dalvitra.aodhybrid.GlobalVariables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

import timber.log.Timber;

public class AodDiscover implements Runnable {
  /**
   * Internal state codes; run() acts only on these two values.
   */
  private final static int STATE_CHECKING_SERVER = 5;
  private final static int STATE_OK = 6;

  private int state = STATE_CHECKING_SERVER;
  private AodDiscoverListener mListener;
  private boolean readRequest = true;
  private Context mContext;
  private String mUrlString;
  private volatile Thread mThread;

  public AodDiscover(Context context, String urlString, AodDiscoverListener listener) {
    this.mContext = context;
    this.mUrlString = urlString;
    this.mListener = listener;
  }

  public void start() {
    // Calls made while a thread exists are ignored, so each instance runs at most one poller.
    if (mThread == null) {
      mThread = new Thread(this);
      mThread.start();
    }
  }

  public void stop() {
    // Does not wait; the worker only notices after its current request and its two-second sleep.
    if (mThread != null) {
      mThread = null;
    }
  }

  public interface AodDiscoverListener {
    void discoverySuccessful();

    void sslProblem();
  }

  @Override
  public void run() {
    long initialTimeMS = System.currentTimeMillis();

    while (Thread.currentThread() == mThread) {
      switch (state) {
        case STATE_CHECKING_SERVER:
          Timber.d("Wifi state: %d", state);
          Timber.d("Checking server Duration: %d", System.currentTimeMillis() - initialTimeMS);

          HttpURLConnection urlConnection = null;
          try {
            Timber.d("Connecting to: %s", mUrlString);
            URL url = new URL(mUrlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", GlobalVariables.USER_AGENT);
            // HTTP_TIMEOUT is in seconds and both timeouts take milliseconds, so a value of 5
            // gives 5000 ms.
            urlConnection.setConnectTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
            urlConnection.setReadTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
            int respCode = urlConnection.getResponseCode();
            Timber.d("Response Code: %d", respCode);
            // Any other status code leaves the state unchanged, so the next pass retries.
            if (respCode == HttpURLConnection.HTTP_OK) {
              if (readRequest) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String responseText = readStream(in);
                in.close();
                Timber.d("Content: %s", responseText);
              }
              Timber.d("===>New state STATE_OK");
              state = STATE_OK;
            }
          } catch (SSLHandshakeException she) {
            Timber.e(she, "SSL exception obtaining the content of the url: %s", mUrlString);
            // Called on the worker thread, once per failed handshake, every two seconds until
            // stopped.
            mListener.sslProblem();
          } catch (IOException ioe) {
            Timber.d("Error obtaining the content of the url: %s", mUrlString);
          } finally {
            if (urlConnection != null) urlConnection.disconnect();
          }
          break;

        case STATE_OK:
          Timber.d("Wifi state: %d", state);
          Timber.d("Firing discoverySuccessful and finishing");
          // The mThread check keeps this from firing after stop(), and stop() here ends the loop,
          // so success is reported once.
          if ((mThread != null) && (mListener != null)) {
            mListener.discoverySuccessful();
            stop();
          }
          break;
      }

      // Also runs on the pass that just stopped the thread, so the worker lingers up to two
      // seconds after finishing.
      sleepFor(2000);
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

  private static void sleepFor(int time) {
    // An interrupt is swallowed and only shortens the pause.
    try {
      Thread.sleep(time);
    } catch (InterruptedException ie) {
    }
  }
}
