/*
 * Checks Diags using GlobalVariables values set in the test, restored afterwards by StandInTest.
 * It covers the bottom-left info text and the heartbeat JSON built from the version, Wi-Fi group
 * and the device's Wi-Fi state. It also covers the conversion of an int Wi-Fi address to dotted
 * form, and the probes for the platform and the control program version, including a script that
 * prints nothing.
 */
package com.dalvitra.aodhybrid.diags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.dalvitra.aodhybrid.GlobalVariables;
import com.dalvitra.aodhybrid.StandInTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiagsTest extends StandInTest {

    @Test
    public void infoTextAndHeartbeatDataSkipWhatIsUnknown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlobalVariables.APP_VERSION = "3.2.6";
        GlobalVariables.WIFI_GROUP = "12";
        TextView textView = new TextView(context);
        Diags.setTextInfoBottomLeft(textView);
        // The text joins "v" plus the version and "G" plus the group, so 3.2.6 and 12 give "v3.2.6
        // - G12".
        assertEquals("v3.2.6 - G12", textView.getText().toString());

        JSONObject postData = new JSONObject(Diags.getHeartbeatPostData(context));
        // The name is "buspad_" followed by the MAC address that Robolectric's WifiManager
        // reports.
        assertEquals("buspad_" + context.getSystemService(android.net.wifi.WifiManager.class).getConnectionInfo().getMacAddress(),
            postData.getString("name"));
        JSONObject value = postData.getJSONObject("value");
        assertEquals("", value.getString("seat"));
        assertEquals("12", value.getString("wifi_group"));
        assertEquals("3.2.6", value.getString("hibrydapp_version"));
        assertEquals("0.0.0.0", value.getString("ip"));
        assertFalse(value.has("azimutcontrol_version"));
    }

    @Test
    public void convertsWifiAddressesAndProbesTheDevice() {
        // The int holds the address lowest byte first: 0x7F, that is 127, is the lowest byte and
        // so the first part, then 0, 0, and 0x01 last.
        assertEquals("127.0.0.1", Diags.getIpAddress(0x0100007F));
        assertEquals("0.0.0.0", Diags.getIpAddress(0));
        // This host has neither program.
        assertNull(Diags.getPlatform());
        assertEquals("x.x", Diags.getAzimutControlBVersion());
    }

    @Test
    public void aVersionCommandThatPrintsNothingKeepsTheDefault() throws Exception {
        // Creates the probed path on the host's real file system; the finally block deletes the
        // script and then the two directories, which File.delete removes only if they are empty.
        File command = new File("/system/bin/azimutcontrolb");
        assertTrue(command.getParentFile().isDirectory() || command.getParentFile().mkdirs());
        try {
            // A script holding only the shebang line prints nothing, and that empty output must
            // leave the default "x.x".
            Files.writeString(command.toPath(), "#!/bin/sh\n");
            assertTrue(command.setExecutable(true));
            assertEquals("x.x", Diags.getAzimutControlBVersion());
        } finally {
            command.delete();
            command.getParentFile().delete();
            command.getParentFile().getParentFile().delete();
        }
    }
}
