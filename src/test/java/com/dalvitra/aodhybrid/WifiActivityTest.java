package com.dalvitra.aodhybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalvitra.aodhybridapp.R;
import com.dalvitra.standin.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest extends StandInTest {

    @Test
    public void showsTheVersionAndReturnsOkOnceTheServerAnswers() throws Exception {
        // The version text is checked straight after setup, before waitFor lets the main looper
        // run the server check.
        WifiActivity wifi = started(Robolectric.buildActivity(WifiActivity.class).setup()).get();
        assertEquals("3.2.6", wifi.mVersionTextView.getText().toString());
        waitFor(wifi::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
        assertTrue(servers.getRequests().contains("/ok.html"));
    }

    @Test
    public void backCancelsAndThePortalFinishes() {
        ActivityController<OwnDeviceActivity> portal = started(Robolectric.buildActivity(OwnDeviceActivity.class).setup());
        // Takes the intent OwnDeviceActivity started for a result, so WifiActivity runs with the
        // intent the portal sends and its result can be routed back with receiveResult.
        Intent wifiIntent = shadowOf(portal.get()).getNextStartedActivityForResult().intent;
        WifiActivity wifi = started(Robolectric.buildActivity(WifiActivity.class, wifiIntent).setup()).get();

        wifi.onBackPressed();
        assertTrue(wifi.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wifi).getResultCode());
        // Hands the cancel code back as a returning activity would; the portal is expected to
        // finish on RESULT_CANCELED.
        shadowOf(portal.get()).receiveResult(wifiIntent, shadowOf(wifi).getResultCode(), null);
        assertTrue(portal.get().isFinishing());
    }

    @Test
    public void theHintLeadsToTheWifiSettings() throws Exception {
        // With the servers stopped no request can be answered, which is what brings up the
        // cant-find-server snackbar.
        servers.stop();
        WifiActivity wifi = started(Robolectric.buildActivity(WifiActivity.class).setup()).get();
        assertEquals(View.GONE, wifi.mWifiSettingsButton.getVisibility());

        waitFor(() -> snackbarText(wifi, R.string.wifi_activity_cant_find_server_text) != null);
        wifi.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, wifi.mWifiSettingsButton.getVisibility());

        wifi.mWifiSettingsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(wifi).getNextStartedActivity().getAction());
        assertTrue(!wifi.isFinishing());
    }

    @Test
    public void anUntrustedCertificateGivesTheSslHintOnce() throws Exception {
        servers.stop();
        // Restarts the servers with the flag that StandInTest passes as true set to false, which
        // this test expects to produce the SSL hint.
        servers = StandInServers.start(false);
        WifiActivity wifi = started(Robolectric.buildActivity(WifiActivity.class).setup()).get();

        waitFor(() -> snackbarText(wifi, R.string.wifi_activity_ssl_problem_text) != null);
        wifi.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Advancing the looper clock by 1 s runs delayed work queued by the click, such as
        // removing the snackbar, before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(snackbarText(wifi, R.string.wifi_activity_ssl_problem_text));

        // Discovery polls every 2 s and meets the certificate again.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(snackbarText(wifi, R.string.wifi_activity_ssl_problem_text));
        assertTrue(!wifi.isFinishing());
    }

    private static TextView snackbarText(Activity activity, int text) {
        TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns the snackbar text view only while it shows exactly the given string, otherwise
        // null, so a snackbar with other text counts as absent.
        return view != null && view.getText().toString().equals(activity.getString(text)) ? view : null;
    }
}
