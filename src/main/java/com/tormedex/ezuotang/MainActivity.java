/*
 * Debug launcher that opens each of the app's screens from its own button. initData inflates the
 * layout and registers this activity as the one click listener for all fifteen buttons, and
 * onClick maps the clicked view's id to the activity it starts. The screens open on top of this
 * one, so pressing back returns here. It hides the base class title bar, so the layout is all that
 * shows.
 */
package com.tormedex.ezuotang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.tormedex.ezuotang.activity.WalletActivity;
import com.tormedex.ezuotang.activity.WelActivity;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;

/**
 * Launcher screen with one button per screen. Each button opens its activity directly, with no
 * extras, except 完善资料, which gets an empty customer.
 */
public class MainActivity extends SimpleActivity implements View.OnClickListener{

    /**
     * Each field is bound to the view with the given id in activity_main; the id must exist in
     * that layout, or the field has nothing to bind to and initData fails when it sets the
     * listener.
     */
    @ViewInject(viewId = R.id.bt_login)
    private Button btnLogin;

    @ViewInject(viewId = R.id.bt_deposit)
    private Button btnDeposit;

    @ViewInject(viewId = R.id.bt_pay_result)
    private Button btnPayResult;

    @ViewInject(viewId = R.id.bt_qr_code)
    private Button btnQrCode;

    @ViewInject(viewId = R.id.bt_wallet)
    private Button btnWallet;

    @ViewInject(viewId = R.id.bt_user)
    private Button btnUser;

    @ViewInject(viewId = R.id.bt_forget)
    private Button btnForget;

    @ViewInject(viewId = R.id.bt_about_us)
    private Button btnAboutUs;

    @ViewInject(viewId = R.id.bt_add_info)
    private Button btnAddInfo;

    @ViewInject(viewId = R.id.bt_change_pwd)
    private Button btnChangePwd;

    @ViewInject(viewId = R.id.bt_wel)
    private Button btnWel;

    @ViewInject(viewId = R.id.bt_flash)
    private Button btnFlash;

    @ViewInject(viewId = R.id.bt_my_customer)
    private Button btnMyCustomer;

    @ViewInject(viewId = R.id.bt_connect)
    private Button btnConnect;

    @ViewInject(viewId = R.id.bt_firm_update)
    private Button btnFirmUpdate;

    /**
     * Runs once when the screen is created and takes the place of setContentView for this base
     * class.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout must be inflated before any listener is set, because every button used below
        // belongs to it.
        inflateContent(R.layout.activity_main);
        btnLogin.setOnClickListener(this);
        btnDeposit.setOnClickListener(this);
        btnPayResult.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        btnWallet.setOnClickListener(this);
        btnUser.setOnClickListener(this);
        btnForget.setOnClickListener(this);
        btnAboutUs.setOnClickListener(this);
        btnAddInfo.setOnClickListener(this);
        btnChangePwd.setOnClickListener(this);
        btnWel.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnMyCustomer.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        btnFirmUpdate.setOnClickListener(this);


    }

    /**
     * One listener serves all the buttons, and the view id picks the target. A new button needs
     * both a setOnClickListener call in initData and a case here, or its clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_about_us:
                startActivity(new Intent(this,AboutUsActivity.class));
                break;
            case R.id.bt_add_info:
                // The string "{}" is an empty JSON object, passed under the key "info", the key
                // AddInfoActivity reads its customer from.
                startActivity(new Intent(this,AddInfoActivity.class).putExtra("info", "{}"));
                break;
            case R.id.bt_change_pwd:
                startActivity(new Intent(this,ChangePwdActivity.class));
                break;
            case R.id.bt_deposit:
                startActivity(new Intent(this,DepositActivity.class));
                break;
            case R.id.bt_forget:
                startActivity(new Intent(this,ForgetActivity.class));
                break;
            case R.id.bt_login:
                startActivity(new Intent(this,LoginActivity.class));
                break;
            case R.id.bt_pay_result:
                startActivity(new Intent(this,PayResultActivity.class));
                break;
            case R.id.bt_qr_code:
                startActivity(new Intent(this,QRCodeActivity.class));
                break;
            case R.id.bt_user:
                startActivity(new Intent(this,UserActivity.class));
                break;
            case R.id.bt_wallet:
                startActivity(new Intent(this,WalletActivity.class));
                break;
            case R.id.bt_wel:
                startActivity(new Intent(this,WelActivity.class));
                break;
            case R.id.bt_flash:
                startActivity(new Intent(this,FlashActivity.class));
                break;
            case R.id.bt_my_customer:
                startActivity(new Intent(this,MyCustomerActivity.class));
                break;
            case R.id.bt_connect:
                startActivity(new Intent(this,ConnectActivity.class));
                break;
            case R.id.bt_firm_update:
                startActivity(new Intent(this,FirmUpdateActivity.class));
                break;
            // Ids without a case, including any button given this listener but not added here,
            // fall through and do nothing.
            default:
                break;
        }
    }
    /**
     * Returning false tells SimpleActivity to show no title bar, so the layout fills the whole
     * screen.
     */
    @Override
    protected boolean hasTitleBar() {
        return false;
    }
}
