package com.tormedex.ezuotang;

import android.os.Looper;

import com.tormedex.ezuotang.application.EApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
    private static HttpServer failing;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        System.setProperty(EApplication.BACKEND_PROPERTY, backend.start());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        if (failing != null) {
            failing.stop(0);
            failing = null;
        }
        // Activities are not destroyed between tests: drop the bus they registered on, the picture
        // loads still under way, and the device state.
        resetStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        resetStatic(com.bumptech.glide.Glide.class, "glide", null);
        com.tormedex.ezuotang.mode.PLCState.getInstance().setPair(false);
        com.tormedex.ezuotang.mode.PLCState.getInstance().clear();
        com.tormedex.ezuotang.utils.LoginRouter.suppressQRCode = false;
        resetStatic(com.tormedex.ezuotang.utils.BleConnector.class, "instance", null);
        com.tormedex.ezuotang.utils.BleConnector.getPendingCommands().clear();
        resetStatic(com.tormedex.ezuotang.utils.PlcCommands.class, "stepIndex", 0);
        com.tormedex.ezuotang.mode.PLCState.getInstance().setOnUpdating(false);
        com.tormedex.ezuotang.data.AppPreferences.bleConnected = false;
    }

    private static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Reads a private field of the object, as the app holds it. */
    protected static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at a server that answers every request with this status and body. */
    protected static void backendAnswers(int status, String body) throws Exception {
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        failing.start();
        System.setProperty(EApplication.BACKEND_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
    }

    /** Runs the main looper until no request is under way and its answer has been handled. */
    protected static void waitForAnswers() {
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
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
