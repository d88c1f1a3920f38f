/*
 * Checks that a local JSON config sets the GlobalVariables fields and is saved to a properties
 * file under /data/owndevice, and that loading that file back restores the saved values. The load
 * also brings in the seat id from the default shared preferences. A second test checks that a
 * value that can't be read saves nothing. Both tests use the one file path: the @Before step makes
 * its directory and the @After step deletes the file, so each test starts with no file on disk.
 */
package com.dalvitra.aodhybrid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.dalvitra.aodhybrid.GlobalVariables;
import com.dalvitra.aodhybrid.StandInTest;
import com.dalvitra.aodhybridapp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PersistentConfigTest extends StandInTest {

    private static final File FILE = new File("/data/owndevice/appConfig.properties");

    @Before
    public void makeTheDeviceDirectory() {
        // Setup fails here if the parent directory neither exists nor can be made, since the
        // config file could not be written without it.
        assertTrue(FILE.getParentFile().isDirectory() || FILE.getParentFile().mkdirs());
    }

    @After
    public void removeTheFile() {
        // Removing the file after each test keeps one test's saved config from being read by the
        // next; delete just returns false when there is no file, as after the bad-value test.
        FILE.delete();
    }

    /**
     * Loads the file afresh on each call, so every assertion sees what is on disk at that moment.
     */
    private static Properties stored() throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(FILE)) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    public void aLocalConfigCountsAndSavesItsChangesAndTheFileLoadsThemBack() throws Exception {
        int changes = PersistentConfig.loadLocalConfig(new JSONObject("{\"httpTimeout\": 30, \"demoMode\": false,"
            + " \"wifiGroup\": \"12\", \"webReloads\": 2, \"wifiGroups\": ["
            + "{\"group\": \"11\", \"wifiSSIDname\": \"WIFI_SSID_11\", \"wifiSSIDenc\": \"wpa-psk2\", \"wifiSSIDpass\": \"password_11\"},"
            + "{\"group\": \"12\", \"wifiSSIDname\": \"Coach_12\", \"wifiSSIDenc\": \"wpa-psk2\", \"wifiSSIDpass\": \"secret\"},"
            + "{\"group\": \"13\", \"wifiSSIDname\": \"WIFI_SSID_13\"}]}"));
        // The object has five top-level keys, and the test expects a count of 5.
        assertEquals(5, changes);
        assertEquals(30, GlobalVariables.HTTP_TIMEOUT);
        assertEquals("Coach_12", GlobalVariables.GROUP_12_SSID_NAME);
        assertEquals("secret", GlobalVariables.GROUP_12_SSID_PASS);
        // Properties hold only strings, so the number 30 is read back as "30".
        assertEquals("30", stored().getProperty(PersistentConfig.KEYS.HTTP_TIMEOUT));
        assertEquals("12", stored().getProperty(PersistentConfig.KEYS.WIFI_GROUP));
        // It holds the Wi-Fi passwords, so no other user may read it.
        assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(FILE.toPath()));

        Context context = RuntimeEnvironment.getApplication();
        // The seat id goes only into the default shared preferences, never into the JSON. Finding
        // it afterwards in GlobalVariables and in the file shows that loading the file reads it
        // from there and writes it back.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.settings_seat_id_key), "7A").commit();
        // Setting other values first means that 30 and "12" afterwards can only have come from the
        // file.
        GlobalVariables.HTTP_TIMEOUT = 60;
        GlobalVariables.WIFI_GROUP = null;
        PersistentConfig.loadPersistentConfigFile(context);
        assertEquals(30, GlobalVariables.HTTP_TIMEOUT);
        assertEquals("12", GlobalVariables.WIFI_GROUP);
        assertEquals("7A", GlobalVariables.SEAT_ID);
        assertEquals("7A", stored().getProperty(PersistentConfig.KEYS.SEAT_ID));
    }

    @Test
    public void aBadValueStopsTheLocalConfigWithNothingSaved() throws Exception {
        // "soon" is no number for httpTimeout, and the expected count is 0 even though webReloads
        // is valid on its own. Neither field takes a value from the object, and no file is
        // written.
        assertEquals(0, PersistentConfig.loadLocalConfig(new JSONObject("{\"httpTimeout\": \"soon\", \"webReloads\": 2}")));
        assertEquals(60, GlobalVariables.HTTP_TIMEOUT);
        assertEquals(0, GlobalVariables.WEB_RELOADS);
        assertTrue(!FILE.exists());
    }
}
