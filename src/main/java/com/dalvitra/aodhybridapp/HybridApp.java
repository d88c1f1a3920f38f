/*
 * Records the boot-relative start time once per process and routes Timber logs at info level and
 * above to FakeCrashLibrary, with the attached throwable reported separately for errors and
 * warnings.
 */
package com.dalvitra.aodhybridapp;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import com.dalvitra.aodhybrid.FakeCrashLibrary;

import timber.log.Timber;

public class HybridApp extends Application {
    /**
     * Milliseconds since boot, including deep sleep, taken in onCreate; it reads 0 before onCreate
     * has run.
     */
    private static long appStartTimestamp;

    @Override
    public void onCreate() {
        super.onCreate();
        appStartTimestamp = SystemClock.elapsedRealtime();
        Timber.plant(new CrashReportingTree());
    }

    public static long getAppStartTimestamp(){
        return appStartTimestamp;
    }

    /**
     * A tree which logs important information for crash reporting.
     */
    private static class CrashReportingTree extends Timber.Tree {
        @Override protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose and debug messages are dropped, so calls like Timber.d never reach the crash
            // library.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }
            FakeCrashLibrary.log(priority, tag, message);
            if (t != null) {
                if (priority == Log.ERROR) {
                    FakeCrashLibrary.logError(t);
                } else if (priority == Log.WARN) {
                    FakeCrashLibrary.logWarning(t);
                }
            }
        }
    }
}
