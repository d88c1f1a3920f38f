package com.dalvitra.aodhybrid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvitra.standin.StandInServers;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in servers around each test and puts GlobalVariables back afterwards, since
 * Robolectric keeps statics between tests.
 */
public abstract class StandInTest {

    protected StandInServers servers;
    private final Map<Field, Object> globals = new HashMap<>();

    @Before
    public void startServers() throws Exception {
        for (Field field : GlobalVariables.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                globals.put(field, field.get(null));
            }
        }
        servers = StandInServers.start(true);
    }

    @After
    public void stopServers() throws Exception {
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
