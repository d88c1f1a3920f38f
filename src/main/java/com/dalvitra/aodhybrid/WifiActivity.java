/*
 * Shows a full-screen wait screen while it searches for the media server, and reports back to its
 * caller: RESULT_OK once discovery succeeds, RESULT_CANCELED on back. onResume starts a
 * five-second hint timer and an AodDiscover; onPause cancels both. The discovery listener posts
 * messages to a main-thread handler, which either finishes the activity or shows a one-time SSL
 * hint. The mDiscoveryCancelled flag makes a success arriving after stopDiscovery do nothing.
 */
package com.dalvitra.aodhybrid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvitra.aodhybrid.aoddiscover.AodDiscover;
import com.dalvitra.aodhybridapp.R;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class WifiActivity extends AppCompatActivity {

    private Timer mConnectivityTimer;
    private AodDiscover mAodDiscover;
    /**
     * Starts true and is false only between startDiscovery and stopDiscovery, so a success message
     * still queued after onPause is ignored.
     */
    private boolean mDiscoveryCancelled = true;
    private WifiActivityHandler mHandler;

    @BindView(R.id.wifi_parent_layout)
    ConstraintLayout parentLayout;

    @BindView(R.id.versionTextView)
    public TextView mVersionTextView;

    @BindView(R.id.wifiSettingsButton)
    public Button mWifiSettingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wifi);
        ButterKnife.bind(this);

        mVersionTextView.setText("3.2.6");

        // Created on the main thread, so listener messages sent from other threads are handled
        // there.
        mHandler = new WifiActivityHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");

        // show a hint if the server hasn't been found after 5 seconds
        mConnectivityTimer = new Timer("Connectivity Timer", true);
        mConnectivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fires after 5000 ms unless onPause cancelled it first. The indefinite snackbar's
                // action reveals the Wi-Fi settings button.
                Snackbar.make(parentLayout, R.string.wifi_activity_cant_find_server_text, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.wifi_activity_cant_find_server_action, view -> {
                            Timber.d("Snack says ok");
                            mWifiSettingsButton.setVisibility(View.VISIBLE);
                        }).show();
            }
        }, 5000);

        startDiscovery();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("onPause");
        // Cancelling drops the pending hint if it has not fired yet; onResume creates a new timer.
        mConnectivityTimer.cancel();
        stopDiscovery();
    }

    @OnClick(R.id.wifiSettingsButton)
    public void wifiSettingsButton() {
        Timber.d("Wifi Settings!!!");
        // Leaving for the settings screen pauses this activity, and returning resumes it, which
        // restarts both the timer and discovery.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void startDiscovery () {
        // The null check means repeated calls run only one discovery; stopDiscovery resets it to
        // null.
        if(mAodDiscover == null) {
            mDiscoveryCancelled = false;
            mAodDiscover = new AodDiscover(getApplicationContext(), "https://media.portal.example/ok.html", new  DiscoverListener(mHandler));
            mAodDiscover.start();
        }
    }

    public void stopDiscovery () {
        if(mAodDiscover != null) {
            mDiscoveryCancelled = true;
            mAodDiscover.stop();
            mAodDiscover = null;
        }
    }

    public void discoverySuccessful() {
        // When discovery is still active, returns RESULT_OK, which makes OwnDeviceActivity mark
        // connectivity and load the page.
        if(!mDiscoveryCancelled) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The caller responds to RESULT_CANCELED by finishing as well.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Static and holding only the handler; it turns AodDiscover callbacks into handler messages.
     */
    private static class DiscoverListener implements AodDiscover.AodDiscoverListener {

        private static final int MIN_WAIT = 1000;

        /**
         * Taken when the listener is created in startDiscovery, so it measures time since the
         * search began.
         */
        private long startWait = SystemClock.elapsedRealtime();
        private WifiActivityHandler mWifiActivityHandler;

        public DiscoverListener(WifiActivityHandler wifiActivityHandler) {
            this.mWifiActivityHandler = wifiActivityHandler;
        }

        @Override
        public void discoverySuccessful() {
            System.out.println("discoverySuccessful");
            Timber.d("discoverySuccessful");
            // Success is reported no sooner than MIN_WAIT after start. A success at 300 ms sleeps
            // 700 ms on the calling thread before posting; if the sleep is interrupted, no message
            // is posted.
            int totalWait = (int) (SystemClock.elapsedRealtime() - startWait);
            if(totalWait > MIN_WAIT) {
                mWifiActivityHandler.obtainMessage(WifiActivityHandler.MSG_DISCOVERY_SUCCESSFUL).sendToTarget();
            }
            else {
                Timber.d("Server connectivity found too quickly, waiting for %d ms", MIN_WAIT - totalWait);
                try {
                    Thread.sleep(MIN_WAIT - totalWait);
                    mWifiActivityHandler.obtainMessage(WifiActivityHandler.MSG_DISCOVERY_SUCCESSFUL).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void sslProblem() {
            // Posted on every SSL callback; the handler shows the hint only the first time.
            mWifiActivityHandler.obtainMessage(WifiActivityHandler.MSG_DISCOVERY_SSL_PROBLEM).sendToTarget();
        }
    }

    private static class WifiActivityHandler extends Handler {
        public static final int MSG_DISCOVERY_SUCCESSFUL = 1;
        public static final int MSG_DISCOVERY_SSL_PROBLEM = 2;

        /**
         * Kept per handler instance, so the SSL hint appears at most once for each WifiActivity
         * instance.
         */
        private boolean sslProblemShown = false;

        private final WeakReference<WifiActivity> wifiActivityWeakReference;

        public WifiActivityHandler(WifiActivity wifiActivity) {
            wifiActivityWeakReference = new WeakReference<>(wifiActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiActivity wifiActivity = wifiActivityWeakReference.get();

            if(wifiActivity != null) {
                switch (msg.what) {
                    case MSG_DISCOVERY_SUCCESSFUL: {
                        Timber.d("MSG_DISCOVERY_SUCCESSFUL");
                        wifiActivity.discoverySuccessful();
                        break;
                    }
                    case MSG_DISCOVERY_SSL_PROBLEM: {
                        Timber.d("MSG_DISCOVERY_SSL_PROBLEM");
                        // The snackbar's action only logs; tapping it just dismisses the hint.
                        if (!sslProblemShown) {
                            sslProblemShown = true;
                            Snackbar.make(wifiActivity.parentLayout, R.string.wifi_activity_ssl_problem_text, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.wifi_activity_ssl_problem_action, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Timber.d("Snack says ok");
                                        }
                                    }).show();
                        }
                        break;
                    }
                    default: {
                        Timber.w("Message not handled!");
                    }
                }
            }
        }
    }
}
