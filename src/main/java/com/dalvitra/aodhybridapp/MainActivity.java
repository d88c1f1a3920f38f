/*
 * Launcher activity that starts OwnDeviceActivity right away from onCreate and ignores the back
 * key while it is shown.
 */
package com.dalvitra.aodhybridapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvitra.aodhybrid.OwnDeviceActivity;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        startOwnDeviceActivity();
    }

    /**
     * Not calling super keeps the activity open, since the default back handling would finish it.
     */
    @Override
    public void onBackPressed() {
        // Back is ignored here
    }

    private void startOwnDeviceActivity() {
        Timber.d("Starting OwnDeviceActivity...");
        final Intent ownDeviceActivityIntent = new Intent(getApplicationContext(),
                OwnDeviceActivity.class);
        startActivity(ownDeviceActivityIntent);
    }
}
