/*
 * Checks the app's entry points under Robolectric: the manifest must declare exactly one
 * MAIN/LAUNCHER activity, MainActivity, and each button on it must start its own screen, which is
 * then built with the very intent it was started with. Further tests walk the guide pager to its
 * last page, read the start of the user agreement and look for two of the user centre's rows.
 * Every screen is driven through Robolectric's activity controller, and started intents are read
 * from the shadow of the activity that sent them.
 */
package com.tormedex.ezuotang;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tormedex.ezuotang.activity.AboutUsActivity;
import com.tormedex.ezuotang.activity.AddInfoActivity;
import com.tormedex.ezuotang.activity.ChangePwdActivity;
import com.tormedex.ezuotang.activity.ConnectActivity;
import com.tormedex.ezuotang.activity.DepositActivity;
import com.tormedex.ezuotang.activity.FirmUpdateActivity;
import com.tormedex.ezuotang.activity.FlashActivity;
import com.tormedex.ezuotang.activity.ForgetActivity;
import com.tormedex.ezuotang.activity.LoginActivity;
import com.tormedex.ezuotang.activity.MyCustomerActivity;
import com.tormedex.ezuotang.activity.PayResultActivity;
import com.tormedex.ezuotang.activity.QRCodeActivity;
import com.tormedex.ezuotang.activity.UserActivity;
import com.tormedex.ezuotang.activity.UserProtocolActivity;
import com.tormedex.ezuotang.activity.WalletActivity;
import com.tormedex.ezuotang.activity.WelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTestBase {

    /**
     * Resolves the launcher activity as a home screen would: an implicit MAIN/LAUNCHER intent
     * limited to this app's package, queried through the package manager.
     */
    private static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Zero or several launcher entries fail here instead of one being picked silently.
        assertEquals(1, found.size());
        // Making the intent explicit lets buildActivity receive the same intent a launch would
        // deliver.
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    @Test
    public void launcherButtonsOpenTheirScreens() {
        Intent launcher = launcherIntent();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Each row pairs a button id with the screen it must open; because the rows are Object
        // arrays, both cells are cast below.
        Object[][] buttons = {{R.id.bt_login, LoginActivity.class}, {R.id.bt_deposit, DepositActivity.class},
                {R.id.bt_pay_result, PayResultActivity.class}, {R.id.bt_qr_code, QRCodeActivity.class},
                {R.id.bt_wallet, WalletActivity.class}, {R.id.bt_user, UserActivity.class},
                {R.id.bt_forget, ForgetActivity.class}, {R.id.bt_about_us, AboutUsActivity.class},
                {R.id.bt_add_info, AddInfoActivity.class}, {R.id.bt_change_pwd, ChangePwdActivity.class},
                {R.id.bt_wel, WelActivity.class}, {R.id.bt_flash, FlashActivity.class},
                {R.id.bt_my_customer, MyCustomerActivity.class}, {R.id.bt_connect, ConnectActivity.class},
                {R.id.bt_firm_update, FirmUpdateActivity.class}};
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // button's start; a button that starts nothing leaves null here and the next line
            // fails with an exception.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            // asSubclass checks at run time that the row's class is an Activity; the screen gets
            // the clicked button's intent, extras included.
            Activity screen = Robolectric.buildActivity(((Class<?>) button[1]).asSubclass(Activity.class), started).setup().get();
            assertNotNull(screen.getWindow().getDecorView());
        }
    }

    @Test
    public void lastGuidePageOpensLogin() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ViewPager pager = flash.findViewById(R.id.vp_flash);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Idling the main looper lets the page change settle so the last page is among the pager's
        // attached children.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The pager holds only the pages near the current one as children, so every attached child
        // with a click listener is clicked rather than one looked up by id.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
        // Opening login must also finish the guide.
        assertTrue(flash.isFinishing());
    }

    @Test
    public void userAgreementShowsTheAssetText() {
        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        String text = ((TextView) protocol.findViewById(R.id.tv_user_protocol_content)).getText().toString();
        // Only the start of the asset text is checked, so changes further into the agreement do
        // not break this test.
        assertTrue(text.startsWith("用户协议"));
    }

    @Test
    public void userCentreShowsTheDrawerRows() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertNotNull(user.findViewById(R.id.rl_user_wallet));
        assertNotNull(user.findViewById(R.id.tv_user_logout));
    }
}
