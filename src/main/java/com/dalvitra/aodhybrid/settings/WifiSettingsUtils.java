package com.dalvitra.aodhybrid.settings;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.dalvitra.aodhybrid.GlobalVariables;

import java.util.List;

import timber.log.Timber;

public class WifiSettingsUtils {

    /* Context */
    Context context = null;

    /* Handler field, not used by this class */
    Handler waitHandler = null;

    /**
     * Constructor.
     * @param context Context
     */
    public WifiSettingsUtils(Context context)
    {
        this.context = context;
    }

    /**
	 * Connects and configures a wifi network.
     * WEP, WPA/PSK and Open networks supported.
     *
	 * @param SSID
	 *            Wifi network SSID.
	 * @param securityType
	 *            Network security type. WEP, WPA/PSK or Open.
	 * @param password
	 *            Network password. This has no effect if the network is open.
	 * @param wifiManagerConfChanged
	 *            Not used.
	 */
	public void connectToWifi(final String SSID, String securityType, String password, String wifiManagerConfChanged) {
		WifiConfiguration selectedWifi = new WifiConfiguration();

        /* If SSID value is not correct do nothing */
        if (SSID == null || SSID.equals("")) {
            return;
        }

        /* Set SSID */
		selectedWifi.SSID = "\"" + SSID + "\"";

        /* Set wifi security options. */
		if (securityType.toUpperCase().equals("WPA-PSK2") || securityType.toUpperCase().equals("WPA-PSK")) {
			selectedWifi.preSharedKey = "\"" + password + "\"";
			selectedWifi.status = WifiConfiguration.Status.ENABLED;
			selectedWifi.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			selectedWifi.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			selectedWifi.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			selectedWifi.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			selectedWifi.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			selectedWifi.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			selectedWifi.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			selectedWifi.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			selectedWifi.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.LEAP);
			selectedWifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			selectedWifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			selectedWifi.hiddenSSID = true;
		} else if (securityType.toUpperCase().equals("WEP")) {
			selectedWifi.wepKeys[0] = "\"" + password + "\"";
			selectedWifi.status = WifiConfiguration.Status.ENABLED;
			selectedWifi.wepTxKeyIndex = 0;
			selectedWifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			selectedWifi.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			selectedWifi.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			selectedWifi.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			selectedWifi.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			selectedWifi.hiddenSSID = true;
		} else if (securityType.toUpperCase().equals("") || securityType.toUpperCase().equals("NONE") || securityType.toUpperCase().equals("OPEN")) {
			selectedWifi.status = WifiConfiguration.Status.ENABLED;
			selectedWifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			selectedWifi.hiddenSSID = true;
		}

        /* Get Wifi system service*/
		WifiManager myWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		Timber.d("add wifi: '"+selectedWifi.SSID+"'");
		int netId = myWifiManager.addNetwork(selectedWifi);
		myWifiManager.saveConfiguration();
		myWifiManager.enableNetwork(netId, true);
		myWifiManager.disconnect();
		myWifiManager.reconnect();

        /* Delayed action to remove all conflictive connections after the wifi network was configured */
		// Remove the other configured networks once connected,
        // after waiting CONFIG_PERIOD seconds
        Handler wc_handler = new Handler();
        wc_handler.postDelayed(new Runnable() {
            public void run() {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();

                if (WifiInfo.getDetailedStateOf(
                        wifiManager.getConnectionInfo().getSupplicantState())
                        == NetworkInfo.DetailedState.CONNECTED &&
                        ("\"" + SSID + "\"").equals(info.getSSID())) {
                    List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                    String enabledName = "\"" + SSID + "\"";
                    if (configs != null) {
                        for (WifiConfiguration config : configs) {
                            if (!enabledName.equals(config.SSID)) {
                                Timber.d("removing wifi: " + config.SSID);
                                wifiManager.removeNetwork(config.networkId);
                                wifiManager.saveConfiguration();
                            }
                        }
                    }
                }
            }
        }, GlobalVariables.CONFIG_PERIOD*1000);	//time to wait before removing the other networks
	}



    /**
     * Currently does nothing.
     * @param wifiManagerConfChanged WifiManager configuration changed action
     */
    public void checkWifiConfChanged(String wifiManagerConfChanged)
    {
    }

}
