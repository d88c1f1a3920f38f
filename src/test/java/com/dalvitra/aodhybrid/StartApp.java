package com.dalvitra.aodhybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvitra.standin.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: launches the app on Robolectric as Android does (the application, then the
 * manifest's launcher activity), with the stand-in servers running, follows each activity that is
 * started, hands results back to their callers and prints what each screen shows. Run it with the
 * README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers servers = StandInServers.start(true);
        try {
            Application application = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + application.getClass().getName());
            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            run(launch, null);
        } finally {
            servers.stop();
        }
    }

    /**
     * Runs one activity and those that it starts, and returns it once it has finished or, if it
     * stays, once it has started nothing more for 3 s.
     */
    private ActivityController<? extends Activity> run(Intent intent, ActivityController<? extends Activity> caller)
        throws Exception {
        Class<? extends Activity> activityClass =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        Activity activity = controller.get();
        show(activity);
        for (int step = 0; step < 30 && !activity.isFinishing(); step++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            controller.pause();
            ActivityController<? extends Activity> child = run(next, controller);
            if (forResult != null && forResult.requestCode >= 0) {
                ShadowActivity childShadow = shadowOf(child.get());
                System.out.println(child.get().getClass().getSimpleName() + " returns result " + childShadow.getResultCode());
                shadowOf(activity).receiveResult(forResult.intent, childShadow.getResultCode(), childShadow.getResultIntent());
            }
            child.pause().stop().destroy();
            if (!activity.isFinishing()) {
                controller.resume();
                show(activity);
            }
        }
        return controller;
    }

    private static void show(Activity activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        show(activity.getWindow().getDecorView(), "  ");
    }

    private static void show(View view, String indent) {
        if (view instanceof WebView) {
            System.out.println(indent + "WebView (" + (view.isShown() ? "shown" : "hidden until loaded") + "): "
                + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
