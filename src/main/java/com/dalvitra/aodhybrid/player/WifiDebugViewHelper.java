/*
 * Shows the Wi-Fi state, the current network name and the full connection info in a TextView,
 * refreshing once a second. Repeating works by the runnable posting itself on the view after each
 * update. start first clears any pending post, so there is only ever one loop, and stop ends it.
 */
package com.dalvitra.aodhybrid.player;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

public final class WifiDebugViewHelper implements Runnable {

    private static final int REFRESH_INTERVAL_MS = 1000;

    private final Context context;
    private final TextView textView;

    private final WifiManager wifiManager;

    public WifiDebugViewHelper(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void start() {
        // Removing pending callbacks first keeps repeated start calls from running two refresh
        // loops.
        stop();
        run();
    }

    public void stop() {
        textView.removeCallbacks(this);
    }

    // Runnable implementation

    @Override
    public void run() {
        textView.setText(getWifiString());
        // Re-posting after each update repeats every 1000 ms until stop removes the callback or
        // the view drops it.
        textView.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    // Private methods

    private String getWifiString() {
        // The connection info is fetched twice, once for the SSID and once for the full dump on
        // the second line.
        return "---Status: " + getStateString(wifiManager.getWifiState()) + ", Network: " +
            wifiManager.getConnectionInfo().getSSID() + "---\n" +
            wifiManager.getConnectionInfo().toString();
    }

    private static final String getStateString(int netState) {
        switch (netState) {
            case WifiManager.WIFI_STATE_DISABLED:
                return "Disabled";
            case WifiManager.WIFI_STATE_DISABLING:
                return "Disabling";
            case WifiManager.WIFI_STATE_ENABLED:
                return "Enabled";
            case WifiManager.WIFI_STATE_ENABLING:
                return "Enabling";
            case WifiManager.WIFI_STATE_UNKNOWN:
                return "Unknown";
            default:
                // An unrecognized state code shows as an empty string after "Status: ".
                return "";
        }
    }

}
