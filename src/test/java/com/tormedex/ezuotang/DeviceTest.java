/*
 * Exercises the Bluetooth device flows end to end with a simulated device and the local backend.
 * It covers binding from the search screen and from the older connect screen, reconnecting with
 * the stored key, a detection session that streams data and returns a report, firmware sent in
 * blocks, unbinding, and a health index built from a stored report. Before each test a new
 * simulated device is made and the operator logs in; the helpers then build on one another, since
 * reconnect calls bind and bind calls linkUp. The connector, the device state and the preferences
 * are static, so AppTestBase resets them after each test, and the tests read them directly.
 */
package com.tormedex.ezuotang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tormedex.ezuotang.activity.ConnectActivity;
import com.tormedex.ezuotang.activity.DetectionActivity;
import com.tormedex.ezuotang.activity.FirmUpdateActivity;
import com.tormedex.ezuotang.activity.MainWebActivity;
import com.tormedex.ezuotang.activity.MyDeviceActivity;
import com.tormedex.ezuotang.activity.QRCodeActivity;
import com.tormedex.ezuotang.activity.SearchDeviceActivity;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.ezuotang.utils.BleConnector;
import com.tormedex.ezuotang.utils.ByteArrayUtils;
import com.tormedex.ezuotang.utils.HealthIndexEstimator;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.ezuotang.mode.ReportDataInfo;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import com.tormedex.ezuotang.view.CircleProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import device.EztDevice;
import server.BackendServer;

import static com.tormedex.ezuotang.AccountTest.logIn;
import static com.tormedex.ezuotang.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends AppTestBase {

    /**
     * Identity and key bytes handed to the simulated device; the tests check that the backend and
     * the connector end up holding these same values.
     */
    static final byte[] NUMBER = {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f, 0x60, 0x71};
    static final byte[] KEY = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    private EztDevice device;
    /**
     * The backend's own live account object, read again after app actions to see what the app
     * stored.
     */
    private BackendServer.Account operator;

    @Before
    public void logInWithDevice() {
        // A new device for each test, so flags such as pairingRequested and streaming never carry
        // over.
        device = new EztDevice("AA:BB:CC:DD:EE:01", NUMBER, KEY);
        logIn(BackendServer.OPERATOR_PASSWORD);
        operator = backend.account(BackendServer.OPERATOR_MOBILE);
    }

    /** The device's link comes up once the app has asked for it; the app is ready 1.5 s later. */
    private void linkUp() {
        // The simulated link stays down until the app starts connecting; it is then brought up by
        // hand, and the app is usable once BleConnector reports ready.
        waitFor(device::isConnecting);
        device.linkUp();
        waitFor(() -> BleConnector.getInstance().ready);
    }

    /**
     * Walks the tree depth first and clicks every TextView, buttons included, whose text equals
     * the label exactly, so two matching views would both be clicked.
     */
    static void clickText(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    /** The dialog's confirm button is its last button. */
    static void confirm(View root) {
        // Buttons are gathered depth first in layout order. If there is no button at all, size() -
        // 1 is -1 and get throws.
        java.util.List<View> buttons = new java.util.ArrayList<>();
        collectButtons(root, buttons);
        buttons.get(buttons.size() - 1).performClick();
    }

    private static void collectButtons(View root, java.util.List<View> buttons) {
        if (root instanceof Button) {
            buttons.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectButtons(((ViewGroup) root).getChildAt(i), buttons);
            }
        }
    }

    /** Binds the device to the operator through the search screen. */
    private void bind() {
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        // The refresh icon opens the search dialog, and advertising after that puts exactly one
        // entry in its list.
        search.findViewById(R.id.iv_search_update).performClick();
        device.advertise();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView_dialog_search);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates item views only when laid out, so without this measure and layout
        // getChildAt(0) would be null; measure(0, 0) passes unspecified specs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 400);
        list.getChildAt(0).performClick();
        clickText(dialog.getWindow().getDecorView(), "确认");
        linkUp();
        // Once linked, the app asks for pairing and shows a message containing 3~4. The key press
        // on the device then completes the bind: the search screen closes and the firmware version
        // reaches PLCState.
        waitFor(() -> device.pairingRequested);
        waitFor(() -> text(search, R.id.tv_search_message).contains("3~4"));
        device.pressKey();
        waitFor(search::isFinishing);
        waitFor(() -> PLCState.getInstance().getFirm_ver() != null);
    }

    @Test
    public void searchAndBindStoresTheDeviceOnTheUser() {
        bind();
        assertTrue(PLCState.getInstance().isPair());
        // The key is stored on the account in ByteArrayUtils' dash-separated hex form, and the MAC
        // is the simulated device's address.
        assertEquals(ByteArrayUtils.toHexDashString(KEY), operator.device.b_devkey);
        assertEquals("0a1b2c3d4e5f6071", operator.device.b_deviceno);
        assertEquals("AA:BB:CC:DD:EE:01", operator.device.b_mac);
        assertEquals("12345678", PLCState.getInstance().getSerial_number());
        assertEquals("2.0", PLCState.getInstance().getBle_ver());
    }

    /** The operator screen reconnects the bound device with its stored key and reads its versions again. */
    private QRCodeActivity reconnect() {
        bind();
        // Resetting the connector and logging in again, now with a device on the account, leads to
        // the QR screen, which shows its connecting label until the link is up.
        BleConnector.getInstance().reset();
        logIn(BackendServer.OPERATOR_PASSWORD);
        device.setKnown();
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_qrcode_connect_info).getVisibility());
        linkUp();
        waitFor(() -> PLCState.getInstance().isPair());
        waitFor(() -> PLCState.getInstance().getFirm_ver() != null);
        return qr;
    }

    @Test
    public void boundDeviceIsReconnectedWithItsKey() {
        QRCodeActivity qr = reconnect();
        // The connecting label hides once the reconnect is done, and the connector holds the
        // stored key, compared here in hex-dash form.
        waitFor(() -> qr.findViewById(R.id.tv_qrcode_connect_info).getVisibility() == View.GONE);
        assertEquals(ByteArrayUtils.toHexDashString(KEY), ByteArrayUtils.toHexDashString(BleConnector.getInstance().getKey()));
    }

    @Test
    public void legacyConnectScreenBindsAfterTheKeyPress() {
        device.name = "MD";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_connect).performClick();
        // startActivity is recorded immediately, so the intent is taken without waiting.
        Intent open = shadowOf(main).getNextStartedActivity();
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, open).setup().get();
        connect.findViewById(R.id.bt_search).performClick();
        device.advertise();
        ListView list = connect.findViewById(R.id.lv_search_devices);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // A second search click empties the list, so no item views remain after a fresh layout,
        // and a new advertisement is needed to fill it again.
        connect.findViewById(R.id.bt_search).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(0, list.getChildCount());
        device.advertise();
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        linkUp();
        waitFor(() -> device.pairingRequested);
        // This screen's prompt is the fixed text 点击设备确定连接 rather than the search screen's 3~4
        // message.
        waitFor(() -> text(connect, R.id.tv_search_message).equals("点击设备确定连接"));
        device.pressKey();
        waitFor(connect::isFinishing);
        assertEquals("0a1b2c3d4e5f6071", operator.device.b_deviceno);
        assertEquals("AA:BB:CC:DD:EE:01", operator.device.b_mac);
        assertEquals(QRCodeActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detectionPlotsDataAlertsOnDetachAndReturnsTheReport() {
        reconnect();
        // Extras id 41 and pay_useId 3 start a detection; the returned report url carries
        // b_userid=41, taken from the id.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetectionActivity.class)
                .putExtra("id", 41).putExtra("pay_useId", 3);
        DetectionActivity detection = Robolectric.buildActivity(DetectionActivity.class, intent).setup().get();
        assertTrue(device.streaming);
        for (int i = 0; i < 3; i++) {
            // Three frames flagged true with 12000 leave the chart's set1, read by reflection,
            // holding 1 + 3 * 6 = 19 entries, which is six per frame on top of one.
            device.sendRealData(true, 12000);
        }
        // The idle after flush lets the main looper handle the delivered frames before the entries
        // are counted.
        device.flush();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 + 3 * 6, ((com.github.mikephil.charting.data.LineDataSet) field(detection, "set1")).getEntryCount());
        // Five frames flagged false bring up a dialog, and a single frame flagged true then
        // dismisses it.
        for (int i = 0; i < 5; i++) {
            device.sendRealData(false, 0);
        }
        device.flush();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        device.sendRealData(true, 100);
        device.flush();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Running every step stops the streaming and returns RESULT_DETECTION_OK to the caller.
        runSteps(detection);
        assertFalse(device.streaming);
        assertEquals(MainWebActivity.RESULT_DETECTION_OK, shadowOf(detection).getResultCode());
        assertTrue(shadowOf(detection).getResultIntent().getStringExtra("url").contains("b_userid=41"));
    }

    /** Plays every step's video to its end until the screen closes. */
    private static void runSteps(DetectionActivity detection) {
        VideoView video = detection.findViewById(R.id.vv_detection);
        // Each round fires the video's completion listener if the video is showing, advances the
        // main looper clock by one second so that delayed steps run, and idles once more through
        // waitFor. If the screen is still open after 400 rounds, the final waitFor fails on its
        // timeout.
        for (int round = 0; round < 400 && !detection.isFinishing(); round++) {
            if (video.getVisibility() == View.VISIBLE && shadowOf(video).getOnCompletionListener() != null) {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> true);
        }
        waitFor(detection::isFinishing);
    }

    @Test
    public void detectionClosesWhenTheReportRequestFails() throws Exception {
        // The connected flag is set directly with no device link, and every backend request gets a
        // 502 with an empty body; the steps still run, and the screen closes with RESULT_CANCELED.
        AppPreferences.bleConnected = true;
        backendAnswers(502, "");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetectionActivity.class)
                .putExtra("id", 41).putExtra("pay_useId", 3);
        DetectionActivity detection = Robolectric.buildActivity(DetectionActivity.class, intent).setup().get();
        runSteps(detection);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detection).getResultCode());
    }

    @Test
    public void firmwareIsSentInCheckedBlocks() throws Exception {
        reconnect();
        // A 1000-byte image whose bytes count up from 0 and wrap around through the byte cast.
        byte[] firmware = new byte[1000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        // The real backend address is saved so it can be restored after the 404 server has made
        // the download fail; that failed attempt shows 固件下载失败 and brings back the start button.
        String backendAddress = System.getProperty(EApplication.BACKEND_PROPERTY);
        backendAnswers(404, "");
        FirmUpdateActivity update = Robolectric.buildActivity(FirmUpdateActivity.class).setup().get();
        update.findViewById(R.id.bt_firm_start).performClick();
        waitFor(() -> update.findViewById(R.id.bt_firm_start).getVisibility() == View.VISIBLE);
        assertEquals("固件下载失败", ShadowToast.getTextOfLatestToast());
        System.setProperty(EApplication.BACKEND_PROPERTY, backendAddress);
        // The second attempt downloads the file from the backend and runs until the progress view
        // shows its restart hint.
        backend.putFile("EZT002_VER2.01.bin", firmware);
        update.findViewById(R.id.bt_firm_start).performClick();
        CircleProgressBar progress = update.findViewById(R.id.cv_firm);
        waitFor(() -> "设备将会自动重启".equals(progress.getHintText2()));
        assertEquals(10, device.firmwareBlocks.size());
        // Block 0 is a header rather than image data: from offset 3 it carries the file name and
        // 1024 as text.
        byte[] header = device.firmwareBlocks.get(0);
        assertEquals("EZT002_VER2.01.bin 1024", new String(header, 3, 23));
        assertEquals(1, device.firmwareBlocks.get(1)[1]);
        assertEquals(0, device.firmwareBlocks.get(8)[3 + 127 - 24 + 1]);
    }

    @Test
    public void firmwareUpdateLeftUnansweredAtTheEndIsReportedAsFailed() {
        reconnect();
        // A 256-byte image, with a device that leaves the closing block unanswered: after four
        // blocks the app must clear its updating flag within waitFor's ten seconds rather than
        // wait for the answer.
        backend.putFile("EZT002_VER2.01.bin", new byte[256]);
        device.answersClosingBlock = false;
        FirmUpdateActivity update = Robolectric.buildActivity(FirmUpdateActivity.class).setup().get();
        update.findViewById(R.id.bt_firm_start).performClick();
        waitFor(() -> device.firmwareBlocks.size() == 4);
        waitFor(() -> !PLCState.getInstance().isOnUpdating());
    }

    @Test
    public void myDeviceShowsVersionsAndUnbinds() {
        bind();
        MyDeviceActivity myDevice = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        // The version and serial shown are the ones the device reported when it was bound.
        assertEquals("EZT002_VER2.00", text(myDevice, R.id.tv_device_firm_ver));
        assertEquals("12345678", text(myDevice, R.id.tv_device_serial));
        myDevice.findViewById(R.id.tv_device_del).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the delete dialog unbinds on the backend, seen as the account's device
        // becoming null. The extra idle lets the reply be handled before the same dialog is
        // confirmed again, and that second confirmation opens the search screen.
        confirm(dialog.getWindow().getDecorView());
        waitFor(() -> operator.device == null);
        waitFor(() -> true);
        confirm(dialog.getWindow().getDecorView());
        Intent next = shadowOf(myDevice).getNextStartedActivity();
        assertEquals(SearchDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void healthIndexIsEstimatedFromTheStoredReport() {
        // Age 40 with no stored report gives a first set of indicator strings, which are uploaded
        // as a report for user 41 and then read back from the backend.
        HealthIndexEstimator.setAge(40);
        HealthIndexEstimator.loadReport(null);
        HealthIndexEstimator.update();
        java.util.Map<String, String> report = new java.util.HashMap<>();
        report.put("b_userid", "41");
        report.put("S", HealthIndexEstimator.getIndicatorS());
        report.put("G", HealthIndexEstimator.getIndicatorG());
        report.put("Mu", HealthIndexEstimator.getIndicatorMu());
        report.put("J", HealthIndexEstimator.getIndicatorJ());
        report.put("Me", HealthIndexEstimator.getIndicatorMe());
        report.put("P", HealthIndexEstimator.getIndicatorP());
        report.put("N", HealthIndexEstimator.getIndicatorN());
        report.put("Pu", HealthIndexEstimator.getIndicatorPu());
        String[] reply = new String[1];
        HttpApi.reportUp(report, callback(reply));
        waitFor(() -> reply[0] != null);
        reply[0] = null;
        HttpApi.getAppLastReport("41", callback(reply));
        waitFor(() -> reply[0] != null);
        // The reply parses as ReportDataInfo, and its b_S equals the uploaded S string.
        ReportDataInfo stored = new Gson().fromJson(reply[0], ReportDataInfo.class);
        assertEquals(report.get("S"), stored.getReport().getB_S());

        // Estimating again from that stored report gives 26 comma-separated S values, 29 Pu values
        // and a health value from 0 to 100 inclusive.
        HealthIndexEstimator.loadReport(stored.getReport());
        HealthIndexEstimator.update();
        assertEquals(26, HealthIndexEstimator.getIndicatorS().split(",").length);
        assertEquals(29, HealthIndexEstimator.getIndicatorPu().split(",").length);
        int health = Integer.parseInt(HealthIndexEstimator.getHealthValue());
        assertTrue(health >= 0 && health <= 100);
    }

    /**
     * Stores either the error's toString or the response body in reply[0]. Either one ends a
     * waitFor on a non-null value, so a failed request is caught only by the later checks.
     */
    private static StringCallback callback(String[] reply) {
        return new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                reply[0] = e.toString();
            }

            @Override
            public void onResponse(String response, int id) {
                reply[0] = response;
            }
        };
    }

}
