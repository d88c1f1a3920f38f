package com.dalvitra.aodhybrid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.dalvitra.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in servers around each test, pauses the activities that it started, which stops
 * their worker threads, and puts GlobalVariables back afterwards, since Robolectric keeps statics
 * between tests.
 */
public abstract class StandInTest {

    protected StandInServers servers;
    private final Map<Field, Object> globals = new HashMap<>();
    private final List<ActivityController<? extends AppCompatActivity>> controllers = new ArrayList<>();

    @Before
    public void startServers() throws Exception {
        for (Field field : GlobalVariables.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                globals.put(field, field.get(null));
            }
        }
        servers = StandInServers.start(true);
    }

    /**
     * Has the activity paused after the test, if it is still resumed then.
     */
    protected <T extends AppCompatActivity> ActivityController<T> started(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    @After
    public void stopServers() throws Exception {
        for (ActivityController<? extends AppCompatActivity> controller : controllers) {
            if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
        }
        if (servers != null) {
            servers.stop();
        }
        for (Map.Entry<Field, Object> global : globals.entrySet()) {
            global.getKey().set(null, global.getValue());
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
