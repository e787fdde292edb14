/*
 * Exercises paying the deposit and buying e-beans against the test backend, with the operator's
 * deposit cleared before login. Whether an order counts as paid is set by backend.payNextOrder:
 * called before the pay button, the app's verification succeeds; left out, it fails. Results are
 * read back from the operator's account record. One test covers the WeChat route, where returning
 * through WXPayEntryActivity and resuming the deposit screen triggers the check.
 */
package com.tormedex.ezuotang;

import android.support.v4.view.ViewPager;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tormedex.ezuotang.activity.DepositActivity;
import com.tormedex.ezuotang.activity.PayActivity;
import com.tormedex.ezuotang.activity.SearchDeviceActivity;
import com.tormedex.ezuotang.activity.WalletActivity;
import com.tormedex.ezuotang.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static com.tormedex.ezuotang.AccountTest.logIn;
import static com.tormedex.ezuotang.AccountTest.nextStarted;
import static com.tormedex.ezuotang.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class PaymentTest extends AppTestBase {

    private BackendServer.Account operator;

    @Before
    public void logInWithoutDeposit() {
        // Cleared before login so the app sees no deposit when it logs in.
        backend.account(BackendServer.OPERATOR_MOBILE).b_deposit = 0;
        logIn(BackendServer.OPERATOR_PASSWORD);
        operator = backend.account(BackendServer.OPERATOR_MOBILE);
    }

    private static DepositActivity depositScreen() {
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        // The amount appears only once the backend has answered, so tests start from a filled
        // screen.
        waitFor(() -> text(deposit, R.id.tv_rent_way_money).equals("199.00元"));
        return deposit;
    }

    @Test
    public void unpaidDepositShowsFailure() {
        DepositActivity deposit = depositScreen();
        deposit.findViewById(R.id.tv_rent_way_start).performClick();
        waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment must leave the stored deposit at 0.
        assertEquals(0, operator.b_deposit);
    }

    @Test
    public void paidDepositIsVerifiedAndRoutedOn() {
        DepositActivity deposit = depositScreen();
        backend.payNextOrder();
        deposit.findViewById(R.id.tv_rent_way_start).performClick();
        assertEquals(SearchDeviceActivity.class.getName(), nextStarted(deposit));
        // 19900 is the 199.00 shown on screen, counted in hundredths.
        assertEquals(19900, operator.b_deposit);
    }

    @Test
    public void weChatReturnIsVerifiedOnResume() {
        ActivityController<DepositActivity> controller = Robolectric.buildActivity(DepositActivity.class).setup();
        DepositActivity deposit = controller.get();
        waitFor(() -> text(deposit, R.id.tv_rent_way_money).length() > 0);
        // Chooses WeChat as the payment method.
        deposit.findViewById(R.id.iv_rent_way_wechat_select).performClick();
        backend.payNextOrder();
        deposit.findViewById(R.id.tv_rent_way_start).performClick();
        // WeChat returns only after the app has sent its pay request: the prepay reply is handled
        // and its loading dialog closed.
        waitFor(() -> backend.lastOrder() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Pausing plays the part of the user leaving the app for WeChat.
        controller.pause();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // An empty PayResp is enough; the entry screen closes itself after handling it.
        entry.onResp(new PayResp());
        assertEquals(true, entry.isFinishing());
        waitFor(() -> true);
        // Resuming the deposit screen is what starts the verification that routes on to device
        // search.
        controller.resume();
        assertEquals(SearchDeviceActivity.class.getName(), nextStarted(deposit));
    }

    @Test
    public void paidRechargeAddsEBeans() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        ViewPager cards = pay.findViewById(R.id.vp_pay);
        // The card pager gets its adapter only after the backend has answered.
        waitFor(() -> cards.getAdapter() != null);
        assertNotNull(cards.getAdapter());
        backend.payNextOrder();
        pay.findViewById(R.id.tv_pay_start).performClick();
        nextStarted(pay);
        // After the paid recharge the account holds 20 e-beans, and a fresh wallet must show the
        // same balance.
        assertEquals(20, operator.b_edou);

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitFor(() -> text(wallet, R.id.tv_wallet_balance).equals("20"));
    }
}
