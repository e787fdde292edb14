package com.tormedex.ezuotang;

import android.os.Looper;

import com.tormedex.ezuotang.application.EApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the app as the manifest joins it, with the backend stand-in on this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        System.setProperty(EApplication.BACKEND_PROPERTY, backend.start());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // Activities are not destroyed between tests: drop the bus they registered on, and the
        // device state.
        resetStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        com.tormedex.ezuotang.mode.PLCState.getInstance().setPair(false);
        com.tormedex.ezuotang.mode.PLCState.getInstance().clear();
        com.tormedex.ezuotang.utils.LoginRouter.suppressQRCode = false;
        resetStatic(com.tormedex.ezuotang.utils.BleConnector.class, "instance", null);
        com.tormedex.ezuotang.utils.BleConnector.getPendingCommands().clear();
        resetStatic(com.tormedex.ezuotang.utils.PlcCommands.class, "stepIndex", 0);
        com.tormedex.ezuotang.mode.PLCState.getInstance().setOnUpdating(false);
    }

    private static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while requests are answered. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
