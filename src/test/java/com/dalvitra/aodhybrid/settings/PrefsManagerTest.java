/*
 * Checks that PrefsManager copies the app's default shared-preferences XML to a Coachtab folder on
 * external storage, then copies it back over later edits. This is done once with the app context
 * and once with a context whose getSharedPrefsFile throws. Each test marks external storage as
 * mounted, commits a value, stores, overwrites the value, restores, and then reads the XML file
 * itself to find the stored value again.
 */
package com.dalvitra.aodhybrid.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void storesThePreferencesFileAndRestoresIt() throws Exception {
        // The backup lives under external storage, which is marked mounted so that it counts as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        PrefsManager prefsManager = new PrefsManager(context);
        String name = context.getPackageName() + "_preferences.xml";
        // Nothing has been committed yet, so no preferences XML exists at the start.
        assertFalse(prefsManager.existSharedPreferencesFile());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes before it returns, so the file exists for the next assertion; apply would
        // write later.
        preferences.edit().putString("seat", "7A").commit();
        assertTrue(prefsManager.existSharedPreferencesFile());
        prefsManager.storePrefs();
        File backup = new File(Environment.getExternalStorageDirectory(), "Coachtab/" + name);
        assertTrue(Files.readString(backup.toPath()).contains("7A"));

        preferences.edit().putString("seat", "9C").commit();
        // The live file sits in shared_prefs beside the files directory and is named after the
        // package. Reading it directly shows what restorePrefs wrote over it.
        File prefsFile = new File(context.getFilesDir().getParentFile(), "shared_prefs/" + name);
        assertTrue(Files.readString(prefsFile.toPath()).contains("9C"));
        prefsManager.restorePrefs();
        assertTrue(Files.readString(prefsFile.toPath()).contains("7A"));
    }

    @Test
    public void withoutTheHiddenMethodTheFallbackFileIsStoredAndRestored() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only calls on this wrapper to getSharedPrefsFile throw. getSharedPreferences still goes
        // through to the application, so the same XML file is written and restored.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            // As on platforms where the reflective call fails.
            public File getSharedPrefsFile(String name) {
                throw new UnsupportedOperationException(name);
            }
        };
        PrefsManager prefsManager = new PrefsManager(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("seat", "7A").commit();
        prefsManager.storePrefs();
        preferences.edit().putString("seat", "9C").commit();
        prefsManager.restorePrefs();
        File prefsFile = new File(context.getFilesDir().getParentFile(), "shared_prefs/" + context.getPackageName() + "_preferences.xml");
        assertTrue(Files.readString(prefsFile.toPath()).contains("7A"));
    }
}
