/*
 * Drives the operator side of the app against the test backend: after logging in with a paired
 * device, tests cover the operator screen's header, push registration and drawer links, binding a
 * customer from a scanned code, refusing malformed codes, completing a customer profile that
 * arrives by push, the wallet with its records and refund request, saving the business card and
 * requesting the customer list. The backend's account record for the operator is the shared state:
 * setup edits it before login, the app changes it through requests, and tests assert on its fields
 * afterwards. Screens are joined by handing each started intent to the next buildActivity call.
 */
package com.tormedex.ezuotang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.tormedex.ezuotang.activity.AddInfoActivity;
import com.tormedex.ezuotang.activity.BusActivity;
import com.tormedex.ezuotang.activity.DetectionActivity;
import com.tormedex.ezuotang.activity.MyCustomerActivity;
import com.tormedex.ezuotang.activity.PayResultActivity;
import com.tormedex.ezuotang.activity.QRCodeActivity;
import com.tormedex.ezuotang.activity.RefundActivity;
import com.tormedex.ezuotang.activity.WalletActivity;
import com.tormedex.ezuotang.activity.WebActivity;
import com.tormedex.ezuotang.mode.CustomerData;
import com.tormedex.ezuotang.mode.PLCState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;

import cn.jpush.android.api.JPushInterface;
import server.BackendServer;

import static com.tormedex.ezuotang.AccountTest.logIn;
import static com.tormedex.ezuotang.AccountTest.nextIntent;
import static com.tormedex.ezuotang.AccountTest.nextStarted;
import static com.tormedex.ezuotang.AccountTest.text;
import static com.tormedex.ezuotang.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OperatorTest extends AppTestBase {

    /**
     * The backend's own record for the operator, read again by assertions after the app's requests
     * have changed it.
     */
    private BackendServer.Account operator;

    @Before
    public void logInWithPairedDevice() {
        operator = backend.account(BackendServer.OPERATOR_MOBILE);
        // A real PNG as avatar lets Glide decode the head picture, which fromBackend then tells
        // apart from the layout's placeholder.
        operator.avatar = WebPageTest.png(Color.GREEN);
        operator.b_headimg = "upload/head_" + operator.b_id + ".jpeg";
        // Login comes after the account edits above so the app receives the edited record.
        logIn(BackendServer.OPERATOR_PASSWORD);
        // Set before any screen is built, so every test starts with the device paired.
        PLCState.getInstance().setPair(true);
    }

    @Test
    public void operatorScreenShowsUserRegistersPushIdAndOpensDrawerLinks() {
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        // The push registration id reaches the backend only after the screen's request is
        // answered, hence the wait before comparing it with the id JPush reports.
        waitFor(() -> operator.registrationId != null);
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), operator.registrationId);
        assertEquals("运营员", text(qr, R.id.tv_user_name));
        // The operator starts with 10 e-beans; binding a scanned customer lowers this to 9.
        assertEquals("10", text(qr, R.id.tv_user_edou));
        waitFor(() -> fromBackend(qr.findViewById(R.id.civ_main_head)));

        // The title bar's right item opens the user guide as a titled WebActivity.
        qr.findViewById(R.id.item_title_right).performClick();
        Intent help = shadowOf(qr).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("用户指南", help.getStringExtra("title"));
        qr.findViewById(R.id.rl_user_wallet).performClick();
        assertEquals(WalletActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        // Logout must both close the screen and clear the stored credentials.
        qr.findViewById(R.id.tv_user_logout).performClick();
        assertTrue(qr.isFinishing());
        assertFalse(com.tormedex.ezuotang.utils.LoginRouter.hasCredentials());
    }

    @Test
    public void scannedCustomerIsBoundAndConfirmedForDetection() {
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        qr.findViewById(R.id.iv_qrcode_code).performClick();
        Intent scan = shadowOf(qr).getNextStartedActivity();
        // Simulates the scanner answering the started scan intent: result_type 1 with a code whose
        // userid parameter is wx-007.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "https://api.service.example/wx?userid=wx-007"));
        Intent confirm = nextIntent(qr);
        assertEquals(PayResultActivity.class.getName(), confirm.getComponent().getClassName());
        CustomerData customer = (CustomerData) confirm.getSerializableExtra("new_info");
        assertEquals("wx-007", customer.getB_wxopenid());
        // Binding costs one e-bean: from the 10 the operator starts with down to 9.
        assertEquals(9, operator.b_edou);

        // The confirm screen is built from the started intent so it receives the bound customer
        // under new_info.
        PayResultActivity payResult = Robolectric.buildActivity(PayResultActivity.class, confirm).setup().get();
        payResult.findViewById(R.id.tv_result_confirm).performClick();
        Intent detection = shadowOf(payResult).getNextStartedActivity();
        assertEquals(DetectionActivity.class.getName(), detection.getComponent().getClassName());
        // Confirming hands the same customer on to detection, checked by id.
        assertEquals(customer.getB_id(), ((CustomerData) detection.getSerializableExtra("new_info")).getB_id());
    }

    @Test
    public void badQrCodeIsRefused() {
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        qr.findViewById(R.id.iv_qrcode_code).performClick();
        // First case: an address without the expected userid part.
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "https://example/other"));
        assertEquals("二维码有误", ShadowToast.getTextOfLatestToast());
        // Resetting the toast record means the second assertion can pass only on a toast from the
        // second scan.
        ShadowToast.reset();
        // Second case: the expected address with an empty userid value is refused the same way.
        qr.findViewById(R.id.iv_qrcode_code).performClick();
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "https://api.service.example/wx?userid="));
        assertEquals("二维码有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedCustomerProfileIsCompletedAndSubmitted() {
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        // The backend registers a new follower and returns its customer JSON, sent as the title of
        // a JPush notification broadcast; the package restriction delivers it only to this app's
        // receivers.
        String customerJson = backend.wechatFollow("wx-100", "小李");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, customerJson));
        Intent open = AccountTest.nextIntent(qr);
        assertEquals(AddInfoActivity.class.getName(), open.getComponent().getClassName());

        AddInfoActivity addInfo = Robolectric.buildActivity(AddInfoActivity.class, open).setup().get();
        assertEquals("小李", text(addInfo, R.id.et_info_username));
        // This ID number is rejected by the app's check; the one typed below, ending in X, passes.
        type(addInfo, R.id.et_info_idcard, "110101199003071234");
        addInfo.findViewById(R.id.tv_info_confirm).performClick();
        assertEquals("身份证号码错误！", ShadowToast.getTextOfLatestToast());

        type(addInfo, R.id.et_info_idcard, "11010519491231002X");
        type(addInfo, R.id.et_info_mobile, "13912345678");
        addInfo.findViewById(R.id.tv_info_send).performClick();
        // The SMS code is read back from the backend once the send request has reached it.
        waitFor(() -> backend.smsCode("13912345678") != null);
        type(addInfo, R.id.et_info_sms, backend.smsCode("13912345678"));
        type(addInfo, R.id.et_info_height, "170");
        type(addInfo, R.id.et_info_weight, "60");
        // The agreement box must be ticked before confirm submits.
        addInfo.findViewById(R.id.iv_register_agree).performClick();
        addInfo.findViewById(R.id.tv_info_confirm).performClick();
        Intent payResult = AccountTest.nextIntent(addInfo);
        assertEquals(PayResultActivity.class.getName(), payResult.getComponent().getClassName());

        PayResultActivity confirm = Robolectric.buildActivity(PayResultActivity.class, payResult).setup().get();
        // Robolectric does not pass results between activities built separately, so the calling
        // activity is named here and the result code is handed back to the profile screen by hand
        // on the next line.
        shadowOf(confirm).setCallingActivity(addInfo.getComponentName());
        confirm.findViewById(R.id.tv_result_confirm).performClick();
        shadowOf(addInfo).receiveResult(payResult, shadowOf(confirm).getResultCode(), null);
        Intent detection = shadowOf(addInfo).getNextStartedActivity();
        CustomerData submitted = (CustomerData) detection.getSerializableExtra("new_info");
        assertEquals("13912345678", submitted.getB_mobile());
        // Height typed as text arrives in the submitted customer as the number 170.
        assertEquals(170, submitted.getB_height());
    }

    @Test
    public void storedCityAndProvinceAreSubmittedWithoutLocating() throws Exception {
        // A follower record with mobile, city and province already filled is passed straight in as
        // the info extra, skipping the push step.
        JsonObject customer = new Gson().fromJson(backend.wechatFollow("wx-101", "小张"), JsonObject.class);
        customer.addProperty("b_mobile", "13912345678");
        customer.addProperty("b_city", "杭州市");
        customer.addProperty("b_province", "浙江省");
        AddInfoActivity addInfo = Robolectric.buildActivity(AddInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddInfoActivity.class).putExtra("info", customer.toString())).setup().get();
        type(addInfo, R.id.et_info_idcard, "11010519491231002X");
        type(addInfo, R.id.et_info_height, "170");
        type(addInfo, R.id.et_info_weight, "60");
        addInfo.findViewById(R.id.iv_register_agree).performClick();
        addInfo.findViewById(R.id.tv_info_confirm).performClick();
        AccountTest.nextIntent(addInfo);
        // Takes the first logged request to updateCustomerInfo; its form values are URL-encoded,
        // so it is decoded before looking for the Chinese city and province.
        String update = backend.accessLog().stream().filter(request -> request.contains("updateCustomerInfo")).findFirst().get();
        assertTrue(URLDecoder.decode(update, "UTF-8").contains("b_city=杭州市"));
        assertTrue(URLDecoder.decode(update, "UTF-8").contains("b_province=浙江省"));
    }

    @Test
    public void walletShowsBalanceRecordsAndRefundState() {
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        qr.findViewById(R.id.iv_qrcode_code).performClick();
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "userid=wx-1"));
        waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        RecyclerView records = wallet.findViewById(R.id.rv_wallet_record);
        // The single record is the e-bean spent on that binding, which also leaves the balance at
        // 9.
        waitFor(() -> records.getAdapter().getItemCount() == 1 && text(wallet, R.id.tv_wallet_balance).equals("9"));
        // A RecyclerView creates its rows only during layout, so it is measured and laid out by
        // hand before child 0 is read.
        records.measure(0, 0);
        records.layout(0, 0, 480, 800);
        assertEquals("e豆消费", ((TextView) records.getChildAt(0).findViewById(R.id.tv_adapter_type)).getText().toString());
        waitFor(() -> text(wallet, R.id.tv_wallet_refund).equals("押金退款"));

        wallet.findViewById(R.id.tv_wallet_refund).performClick();
        Intent refundIntent = shadowOf(wallet).getNextStartedActivity();
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, refundIntent).setup().get();
        refund.findViewById(R.id.bt_refund_add).performClick();
        // An empty memo is refused with a toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(refund, R.id.et_refund_memo, "不再使用");
        refund.findViewById(R.id.bt_refund_add).performClick();
        waitFor(refund::isFinishing);
        // The memo typed on the second try is what the backend stored.
        assertEquals("不再使用", operator.refundMemo);

        WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // A fresh wallet shows the refund as under review, and the label no longer reacts to
        // clicks.
        waitFor(() -> text(again, R.id.tv_wallet_refund).equals("审核中"));
        assertFalse(again.findViewById(R.id.tv_wallet_refund).hasOnClickListeners());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void businessCardShowsTheOperatorsDetailsAndIsSaved() throws Exception {
        synchronized (backend) {
            // The backend answers only once the screen is closed.
            Robolectric.buildActivity(BusActivity.class).setup().pause().stop().destroy();
        }
        // The replies held back by the lock above arrive here, after the first screen is
        // destroyed; a second screen is then built to check the card.
        waitForAnswers();
        BusActivity bus = Robolectric.buildActivity(BusActivity.class).setup().get();
        waitFor(() -> text(bus, R.id.tv_bus_mobile).length() > 0);
        assertEquals(BackendServer.OPERATOR_MOBILE, text(bus, R.id.tv_bus_mobile));
        assertEquals("健康顾问", text(bus, R.id.tv_bus_position));
        assertEquals(View.VISIBLE, bus.findViewById(R.id.cv_bus_card).getVisibility());
        waitFor(() -> fromBackend(bus.findViewById(R.id.civ_bus_head)) && fromBackend(bus.findViewById(R.id.iv_bus_company)));

        View card = bus.findViewById(R.id.cv_bus_card);
        // Exact 600 by 360 measure specs and a matching layout give the card a real size before
        // saving draws it.
        card.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 600, 360);
        bus.findViewById(R.id.tv_bus_save).performClick();
        assertEquals("名片已保存在文件夹", alertMessage());
        // A plain file set as external storage leaves the save no usable folder, so it reports
        // failure.
        File notAFolder = new File(bus.getCacheDir(), "storage");
        assertTrue(notAFolder.createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath());
        bus.findViewById(R.id.tv_bus_save).performClick();
        assertEquals("名片保存失败", alertMessage());
    }

    /**
     * Reads the message text of the most recent dialog; fails with an exception if no dialog has
     * been shown.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The picture Glide loaded, not the layout's placeholder. */
    private static boolean fromBackend(ImageView view) {
        return view.getDrawable() instanceof GlideDrawable;
    }

    @Test
    public void myCustomersAreRequested() {
        backend.wechatFollow("wx-9", "老王");
        // Clearing the log first means the first devlog entry comes from this screen's request.
        ShadowLog.clear();
        Robolectric.buildActivity(MyCustomerActivity.class).setup();
        waitFor(() -> !ShadowLog.getLogsForTag("devlog").isEmpty());
        // Only the start of the logged reply is checked, up to its success field.
        assertTrue(ShadowLog.getLogsForTag("devlog").get(0).msg.startsWith("{\"success\":0"));
    }
}
