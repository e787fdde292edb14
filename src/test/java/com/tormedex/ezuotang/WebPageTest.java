/*
 * Tests MainWebActivity, the screen that hosts the app's web pages and the methods those pages
 * call back into. Assertions about the page go through loaded, the last URL given to the WebView:
 * real page loads and the javascript: callbacks the activity sends to the page both show up there,
 * so one helper checks start-up choices, offline fallback, scans, uploads, reconnects and payment
 * results. Native graphics mode gives bitmaps real pixels, which the PNG and QR code helpers at
 * the end depend on. Most tests open the page and then call its bridge methods directly, as the
 * web page would.
 */
package com.tormedex.ezuotang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tormedex.ezuotang.activity.BusActivity;
import com.tormedex.ezuotang.activity.DetectionActivity;
import com.tormedex.ezuotang.activity.MainWebActivity;
import com.tormedex.ezuotang.activity.SearchDeviceActivity;
import com.tormedex.ezuotang.activity.WebActivity;
import com.tormedex.ezuotang.activity.WelActivity;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.utils.BleConnector;
import com.tormedex.ezuotang.utils.ByteArrayUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import device.EztDevice;
import server.BackendServer;

import static com.tormedex.ezuotang.AccountTest.logIn;
import static com.tormedex.ezuotang.AccountTest.nextIntent;
import static com.tormedex.ezuotang.AccountTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest extends AppTestBase {

    /**
     * Covers callbacks too, because the activity reaches the page through javascript: URLs that
     * the shadow records as loads.
     */
    private static String loaded(MainWebActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl();
    }

    /**
     * Returns only after the first URL has been loaded, so callers see the start-up choice.
     */
    private static MainWebActivity openPage() {
        MainWebActivity page = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        waitFor(() -> loaded(page) != null);
        return page;
    }

    @Test
    public void welcomeScreenOpensTheWebMainPage() {
        WelActivity welcome = Robolectric.buildActivity(WelActivity.class).setup().get();
        // Two seconds of main-looper time let the welcome screen's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainWebActivity.class.getName(), nextStarted(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startUpChoosesGuideLoginOrIndexPage() throws Exception {
        // The first open shows the guide and the next one the login page with no dialog, so the
        // guide appears only on the first start.
        assertTrue(loaded(openPage()).startsWith("https://api.healthapp.example/app/common/html/guide.html"));
        MainWebActivity page = openPage();
        assertTrue(loaded(page).startsWith("https://api.healthapp.example/app/login/html/login.html"));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Calls the bridge as the login page would on success: the user id is stored and the next
        // open goes straight to the index page with id and token in its query.
        page.onLoginSuccessWithUseridAndToken("7", "t-7");
        assertEquals("7", AppPreferences.getInstance().getUserId());
        assertTrue(loaded(openPage()).contains("index.html?userid=7&token=t-7"));

        // With no active network and a connectivity broadcast, the open page switches to the
        // bundled index asset.
        shadowOf((ConnectivityManager) page.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/html/index.html", loaded(page));

        // A 502 answer from the backend makes a fresh open fall back to the same asset.
        backendAnswers(502, "");
        assertEquals("file:///android_asset/html/index.html", loaded(openPage()));
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndLocationStopsWithThePage() {
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class).setup();
        MainWebActivity page = controller.get();
        WebView web = page.findViewById(R.id.wv_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String index = "https://api.healthapp.example/app/index/html/index.html";
        // Links on the app's own host are taken over and loaded into the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, index));
        assertEquals(index, loaded(page));
        // Outside links are taken over too but not loaded; the current URL stays and the link goes
        // to the browser as the ACTION_VIEW intent below.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://outside.example/page.html"));
        assertEquals(index, loaded(page));
        Intent browser = nextIntent(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://outside.example/page.html", browser.getDataString());

        // The page's location client runs while the page is alive and must be stopped once it is
        // destroyed.
        AMapLocationClient location = (AMapLocationClient) field(page, "locationClient");
        waitFor(location::isStarted);
        controller.pause().stop().destroy();
        waitFor(() -> !location.isStarted());
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialog() {
        // A newer version with update type 1 shows the update dialog without its cancel button.
        backend.latestAppVersion = "26";
        backend.updateType = 1;
        openPage();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(View.GONE, update.findViewById(R.id.tv_dialog_cancel).getVisibility());
    }

    @Test
    public void linksAndCardsAreSharedToWeChat() {
        MainWebActivity page = openPage();
        page.shareWx("https://api.healthapp.example/report.html?id=1");
        Intent share = nextIntent(page);
        // Shares are sent straight to the WeChat package, and the link share ends with a success
        // toast.
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("report.html?id=1"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        page.shareWxWithUrlTitleAndDescription("https://api.healthapp.example/a.html", "我的报告", "说明");
        // The title, a newline and the description open the shared text.
        assertTrue(nextIntent(page).getStringExtra(Intent.EXTRA_TEXT).startsWith("我的报告\n说明"));
        page.shareCard(new File(page.getCacheDir(), "card.png").getAbsolutePath());
        // A card is shared as an image rather than as text.
        assertEquals("image/*", nextIntent(page).getType());
    }

    @Test
    public void imageIsSavedToTheGallery() throws Exception {
        MainWebActivity page = openPage();
        backend.putFile("card.png", png(Color.RED));
        // saveImage runs off the test thread; the callback is checked only after that thread has
        // ended.
        Thread saver = new Thread(() -> page.saveImage("https://api.service.example/files/card.png"));
        saver.start();
        waitFor(() -> !saver.isAlive());
        assertEquals("javascript:saveImageSuccess()", loaded(page));
    }

    @Test
    public void pageOpensCardBindDetectionAndTitledPages() {
        MainWebActivity page = openPage();
        page.loadCard();
        assertEquals(BusActivity.class.getName(), nextStarted(page));
        page.openBindPage();
        assertEquals(SearchDeviceActivity.class.getName(), nextStarted(page));
        page.openTitleWeb("https://api.healthapp.example/help.html");
        assertEquals(WebActivity.class.getName(), nextStarted(page));
        // The id arrives as the string 41 and reaches detection as an int extra.
        page.openDetectionPage("41", "3");
        Intent detection = nextIntent(page);
        assertEquals(DetectionActivity.class.getName(), detection.getComponent().getClassName());
        assertEquals(41, detection.getIntExtra("id", 0));
        // A detection result carrying a url makes the page load that report address.
        shadowOf(page).receiveResult(detection, MainWebActivity.RESULT_DETECTION_OK,
                new Intent().putExtra("url", "https://api.app.example/app/report/html/report.html?b_userid=41"));
        assertEquals("https://api.app.example/app/report/html/report.html?b_userid=41", loaded(page));
    }

    @Test
    public void boundDeviceIsReconnectedForThePage() {
        // The device at this address is marked known, with DeviceTest's number and key, before the
        // page reconnects to it.
        EztDevice device = new EztDevice("AA:BB:CC:DD:EE:02", DeviceTest.NUMBER, DeviceTest.KEY);
        device.setKnown();
        MainWebActivity page = openPage();
        // The bridge reports connection state as the strings 0 and 1.
        assertEquals("0", page.isBleConnect());
        page.reconnectMacKeyNo(device.address, ByteArrayUtils.toHexDashString(DeviceTest.KEY), "0a1b2c3d4e5f6071", 60000);
        waitFor(device::isConnecting);
        // Bringing the link up lets the reconnect finish, which the page learns of through
        // reconnectSuccess; the key passed in is then the one BleConnector holds.
        device.linkUp();
        waitFor(() -> "javascript:reconnectSuccess()".equals(loaded(page)));
        assertEquals("1", page.isBleConnect());
        assertEquals(ByteArrayUtils.toHexDashString(DeviceTest.KEY), ByteArrayUtils.toHexDashString(BleConnector.getInstance().getKey()));
    }

    @Test
    public void scannedCustomerCodeIsBoundWithTheLocation() throws Exception {
        MainWebActivity page = openPage();
        LocationManager locations = page.getSystemService(LocationManager.class);
        // Feeds GPS fixes until the page keeps one, stopping early if a toast appears, for at most
        // 40 rounds; each fix carries the current wall-clock and elapsed-realtime stamps and the
        // clock moves one second per round, so every fix is newer than the last.
        for (int round = 0; round < 40 && ShadowToast.shownToastCount() == 0 && field(page, "lastLocation") == null; round++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.23);
            fix.setLongitude(121.47);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            waitFor(() -> true);
            Thread.sleep(100);
        }
        // The loop can also end by toast or by round count, so the stored fix is checked
        // explicitly.
        assertTrue(field(page, "lastLocation") != null);

        page.openQRCodePage();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera option of the choice dialog starts the scan intent.
        DeviceTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机扫一扫");
        Intent scan = nextIntent(page);
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "https://api.service.example/wx?userid=42"));
        // The callback sends the customer id, then longitude before latitude; the pattern allows
        // extra digits from the fix.
        assertTrue(loaded(page), loaded(page).matches("javascript:customBindSuccess\\('42','121\\.4\\d*,31\\.2\\d*'\\)"));

        page.openQRCodePage();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册识别");
        Intent pick = nextIntent(page);
        // The gallery option asks for content instead of starting the scanner.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Robolectric's MediaStore hands back a blank picture, so the decode of a gallery picture
        // is shown on the picture itself.
        String[] decoded = new String[1];
        // A 200 by 200 QR picture of userid=77 is decoded through the page's static scanQrCode.
        MainWebActivity.scanQrCode(qrPicture("userid=77"), new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                decoded[0] = result;
            }

            @Override
            public void onAnalyzeFailed() {
                decoded[0] = "failed";
            }
        });
        assertEquals("userid=77", decoded[0]);

        // The camera scan intent is reused to feed back malformed codes, which get the same toast
        // as on the operator screen.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "https://example/other"));
        assertEquals("二维码有误", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees only the toast for the empty userid.
        ShadowToast.reset();
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "https://api.service.example/wx?userid="));
        assertEquals("二维码有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAvatarIsCroppedAndUploaded() throws Exception {
        logIn(BackendServer.OPERATOR_PASSWORD);
        MainWebActivity page = openPage();
        page.updateHeadImage();
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar popup's choose button starts a picture picker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bt_pop_choose).performClick();
        Intent[] pick = {nextIntent(page)};
        assertEquals(Intent.ACTION_PICK, pick[0].getAction());
        File picture = new File(page.getCacheDir(), "picked.png");
        write(picture, png(Color.BLUE));
        // Returning the picked file starts the crop step.
        shadowOf(page).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextIntent(page);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropped picture is written to temp_small.jpeg in external storage before the crop is
        // answered; the upload then ends in uploadSuccess and a new head image path on the
        // account.
        write(new File(Environment.getExternalStorageDirectory(), "temp_small.jpeg"), png(Color.GREEN));
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> "javascript:uploadSuccess()".equals(loaded(page)));
        assertTrue(backend.account(BackendServer.OPERATOR_MOBILE).b_headimg.startsWith("upload/"));
    }

    @Test
    public void pagePaymentIsVerifiedAndReported() {
        logIn(BackendServer.OPERATOR_PASSWORD);
        MainWebActivity page = openPage();
        page.startPayAndType(1, 10, 2);
        waitFor(() -> loaded(page).startsWith("javascript:reviceData("));
        // An unpaid order is reported to the page with status 2.
        assertEquals("javascript:reviceData('" + backend.lastOrder() + "',2)", loaded(page));

        MainWebActivity paying = openPage();
        backend.payNextOrder();
        // Same last argument as before, yet after payNextOrder the page is told 1, so the reported
        // status comes from verifying the order.
        paying.startPayAndType(1, 11, 2);
        waitFor(() -> loaded(paying).startsWith("javascript:reviceData("));
        assertEquals("javascript:reviceData('" + backend.lastOrder() + "',1)", loaded(paying));
    }

    /**
     * Encodes a 40 by 40 PNG of one colour; PNG ignores the quality value, so the bytes are
     * lossless.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates missing parent folders first, as needed for the external storage file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Renders text as a 200 by 200 QR code, copying each cell of the ZXing bit matrix to one black
     * or white pixel.
     */
    private static Bitmap qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
