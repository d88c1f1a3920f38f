/*
 * Checks that WifiSettingsUtils adds a network to the Robolectric WifiManager on each call, with
 * the SSID and key in quotes and the key management that the security type names. It also checks
 * that the network just added is enabled.
 */
package com.dalvitra.aodhybrid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsUtilsTest {

    @Test
    public void addsAndEnablesANetworkForEachSecurityType() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        WifiSettingsUtils wifiSettingsUtils = new WifiSettingsUtils(context);

        // With an empty SSID the test expects no network to be added at all.
        wifiSettingsUtils.connectToWifi("", "wpa-psk2", "secret", null);
        assertEquals(0, wifiManager.getConfiguredNetworks().size());

        wifiSettingsUtils.connectToWifi("Coach_12", "wpa-psk2", "secret", null);
        WifiConfiguration wpa = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Coach_12\"", wpa.SSID);
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(wpa.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
        // The second value is the flag passed to enableNetwork; true asks Android to disable the
        // other networks.
        assertTrue(shadowOf(wifiManager).getLastEnabledNetwork().second);

        wifiSettingsUtils.connectToWifi("Coach_13", "WEP", "12345", null);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        WifiConfiguration wep = networks.get(1);
        // For WEP the key goes into the first WEP key slot and key management is NONE, as Android
        // configures WEP networks.
        assertEquals("\"12345\"", wep.wepKeys[0]);
        assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(wep.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
    }
}
