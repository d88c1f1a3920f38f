/*
 * Follows the launch chain under Robolectric: the application is HybridApp with at least one
 * Timber tree planted, MainActivity ignores a back press and starts OwnDeviceActivity, and that
 * portal, built from the same intent, starts WifiActivity for a result during setup.
 */
package com.dalvitra.aodhybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvitra.aodhybridapp.HybridApp;
import com.dalvitra.aodhybridapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void mainActivityOpensThePortalWhichLooksForTheServerFirst() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HybridApp);
        assertTrue(Timber.treeCount() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The back press must not finish the launcher.
        assertFalse(main.isFinishing());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OwnDeviceActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<OwnDeviceActivity> portal = Robolectric.buildActivity(OwnDeviceActivity.class, started).setup();
        Intent wifi = shadowOf(portal.get()).getNextStartedActivityForResult().intent;
        assertEquals(WifiActivity.class.getName(), wifi.getComponent().getClassName());
    }
}
