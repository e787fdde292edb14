/*
 * Drives the account screens in Robolectric against the local backend from AppTestBase. It covers
 * logging in and routing by the account's device and deposit, a rejected password, resetting a
 * forgotten password with an SMS code, checking a phone number before a code is sent, the about
 * screen, a two-thread MD5 check and the titled web screen. The static helpers type into views and
 * read them by id, and wait for and consume the next started activity; DeviceTest reuses logIn and
 * text. Tests change the backend's account objects in place and then log in again to see the new
 * route.
 */
package com.tormedex.ezuotang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormedex.ezuotang.activity.AboutUsActivity;
import com.tormedex.ezuotang.activity.ChangePwdActivity;
import com.tormedex.ezuotang.activity.DepositActivity;
import com.tormedex.ezuotang.activity.ForgetActivity;
import com.tormedex.ezuotang.activity.LoginActivity;
import com.tormedex.ezuotang.activity.QRCodeActivity;
import com.tormedex.ezuotang.activity.SearchDeviceActivity;
import com.tormedex.ezuotang.activity.WebActivity;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.utils.LoginRouter;

import com.tormedex.framelibrary.util.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextIntent(Activity activity) {
        // Polls with peek, which leaves the intent queued, then takes it with
        // getNextStartedActivity, which removes it, so two calls in a row need two separate
        // starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextStarted(Activity activity) {
        return nextIntent(activity).getComponent().getClassName();
    }

    /** Logs the operator in through the login screen and returns the screen it routed to. */
    static String logIn(String password) {
        // A fresh login screen is built on every call, so one test can log in several times and
        // see each new route.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, BackendServer.OPERATOR_MOBILE);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.bt_login_login).performClick();
        String next = nextStarted(login);
        // A successful login both starts the next screen and closes the login screen.
        assertTrue(login.isFinishing());
        return next;
    }

    @Test
    public void logInLoadsTheUserAndRoutesByRentCheck() {
        assertEquals(SearchDeviceActivity.class.getName(), logIn(BackendServer.OPERATOR_PASSWORD));
        assertEquals("运营员", EApplication.getInstance().getCurrentUser().getB_name());
        assertTrue(LoginRouter.hasCredentials());
        BackendServer.Account operator = backend.account(BackendServer.OPERATOR_MOBILE);
        // The session token the backend issued must not appear in any captured log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(operator.token)));

        // Giving the account a device moves the next login to the QR screen. Setting b_deposit to
        // 0 while the device is still there moves it to the deposit screen, so the deposit check
        // wins over the device check.
        operator.device = new BackendServer.Device();
        operator.device.b_id = 5;
        assertEquals(QRCodeActivity.class.getName(), logIn(BackendServer.OPERATOR_PASSWORD));

        operator.b_deposit = 0;
        assertEquals(DepositActivity.class.getName(), logIn(BackendServer.OPERATOR_PASSWORD));

        // A token the backend does not know makes routeByServerCode send the about screen back to
        // login.
        AppPreferences.getInstance().setToken("expired");
        Activity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        LoginRouter.routeByServerCode(screen);
        assertEquals(LoginActivity.class.getName(), nextStarted(screen));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, BackendServer.OPERATOR_MOBILE);
        type(login, R.id.et_login_password, "wrong");
        login.findViewById(R.id.bt_login_login).performClick();
        // The toast shows the backend's rejection message, and no token gets stored.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", AppPreferences.getInstance().getToken());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.et_forget_phone, BackendServer.OPERATOR_MOBILE);
        forget.findViewById(R.id.tv_forget_send).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // Picks whichever of 0000 and 1111 differs from the code the backend issued: a real code
        // of 0000 gets 1111, and anything else gets 0000, so this submission is always wrong.
        type(forget, R.id.et_forget_sms, "0000".equals(backend.smsCode(BackendServer.OPERATOR_MOBILE)) ? "1111" : "0000");
        forget.findViewById(R.id.tv_forget_start).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The correct code opens the change-password screen with the number in the phone extra.
        // That same intent then builds the screen, as the app would start it.
        type(forget, R.id.et_forget_sms, backend.smsCode(BackendServer.OPERATOR_MOBILE));
        forget.findViewById(R.id.tv_forget_start).performClick();
        Intent change = nextIntent(forget);
        assertEquals(BackendServer.OPERATOR_MOBILE, change.getStringExtra("phone"));

        ChangePwdActivity changePwd = Robolectric.buildActivity(ChangePwdActivity.class, change).setup().get();
        type(changePwd, R.id.et_change_pwd1, "654321");
        type(changePwd, R.id.et_change_pwd2, "654321");
        changePwd.findViewById(R.id.tv_change_start).performClick();
        // Once the new password is saved the screen closes, and the new password is the one that
        // logs in.
        waitFor(changePwd::isFinishing);
        assertEquals(SearchDeviceActivity.class.getName(), logIn("654321"));
        assertTrue(backend.accessLog().stream().noneMatch(request -> request.contains("password")));
    }

    @Test
    public void phoneNumbersAreCheckedBeforeAnSmsIsSent() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.et_forget_phone, "12345");
        forget.findViewById(R.id.tv_forget_send).performClick();
        // A single idle of the main looper is enough because nothing is waited on; afterwards the
        // backend must hold no code for the rejected number.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, backend.smsCode("12345"));
    }

    @Test
    public void aboutUsShowsVersionAndContacts() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The version line comes from the app itself, while the contact fields fill in only once
        // the backend answers.
        assertTrue(text(about, R.id.tv_about_us_ver).contains("1.2.5"));
        waitFor(() -> text(about, R.id.tv_about_us_telephone).length() > 0);
        assertEquals("400-000-0000", text(about, R.id.tv_about_us_telephone));
        assertEquals("service@service.example", text(about, R.id.tv_about_us_email));
        assertEquals(View.GONE, about.findViewById(R.id.rl_about_wx).getVisibility());

        // A reply that is an HTML page instead of the expected data leaves the rl_about_wx row
        // visible, whereas the normal reply hides it.
        backendAnswers(200, "<html><body>502 Bad Gateway</body></html>");
        AboutUsActivity unanswered = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The test waits on the request rather than on the row, because the expected visibility
        // may already hold before the reply is handled.
        waitForAnswers();
        assertEquals(View.VISIBLE, unanswered.findViewById(R.id.rl_about_wx).getVisibility());
    }

    @Test
    public void md5IsRightWhenTwoThreadsHashAtOnce() throws Exception {
        String expectedA = Md5Utils.md5("account-a", "UTF-8");
        String expectedB = Md5Utils.md5("account-b", "UTF-8");
        // The other thread records failures in this one-element array, because an assertion thrown
        // on that thread would not fail the test. join makes its writes visible before the final
        // check.
        boolean[] wrong = new boolean[1];
        Thread other = new Thread(() -> {
            try {
                for (int i = 0; i < 5000; i++) {
                    wrong[0] |= !expectedB.equals(Md5Utils.md5("account-b", "UTF-8"));
                }
            } catch (RuntimeException e) {
                wrong[0] = true;
            }
        });
        other.start();
        // Both threads hash different inputs at the same time, 5000 times each, so a digest
        // spoiled by the other thread's work shows up as a mismatch on one side.
        for (int i = 0; i < 5000; i++) {
            assertEquals(expectedA, Md5Utils.md5("account-a", "UTF-8"));
        }
        other.join();
        assertFalse(wrong[0]);
    }

    @Test
    public void titledWebPageLoadsItsUrl() {
        // The url and title extras drive the screen: the title label shows the title, and the
        // WebView loads the url.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://api.service.example/mobile/yonghuzhinan.html").putExtra("title", "用户指南");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("用户指南", text(web, R.id.tv_title_mid));
        assertEquals("https://api.service.example/mobile/yonghuzhinan.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }
}
