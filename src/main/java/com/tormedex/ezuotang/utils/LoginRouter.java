/*
 * Checks the stored login, and after login asks the server for the rental status and opens the
 * screen that matches the returned code. routeByServerCode is asynchronous: the chosen activity is
 * started and the calling activity finished inside the HTTP callback, while a failed request does
 * nothing.
 */
package com.tormedex.ezuotang.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tormedex.ezuotang.activity.DepositActivity;
import com.tormedex.ezuotang.activity.LoginActivity;
import com.tormedex.ezuotang.activity.QRCodeActivity;
import com.tormedex.ezuotang.activity.SearchDeviceActivity;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;

import okhttp3.Call;

public class LoginRouter {
    /**
     * When true, codes 0 and 2 skip opening QRCodeActivity but still finish the calling activity.
     */
    public static boolean suppressQRCode = false;

    /**
     * True only when both the stored account and the stored password are non-empty;
     * clearCredentials makes it false.
     */
    public static boolean hasCredentials() {
        String account = AppPreferences.getInstance().getAccount();
        String pwd = AppPreferences.getInstance().getPassword();
        return !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(account);
    }

    public static void clearCredentials() {
        AppPreferences.getInstance().setAccount("");
        AppPreferences.getInstance().setPassword("");
    }

    public static void routeByServerCode(final Activity act) {
        // Passes an empty string as the argument; the LoadingCallback is tied to act.
        HttpApi.rentCheck("", new LoadingCallback(act) {
            @Override
            public void onSuccess(String response, int id) {
                Logger.e("liusheng", response);
                Gson gson = new Gson();
                NormalNetData result = gson.fromJson(response, NormalNetData.class);
                // Codes 0 and 2 route the same way: a user with no device, or a b_id of 0 or less,
                // goes to device search, and any other user goes to the QR screen.
                switch (result.getSuccess()) {
                    case 0:
                        if(EApplication.getInstance().getCurrentUser().getDevice() == null || EApplication.getInstance().getCurrentUser().getDevice().getB_id() <= 0) {
                            act.startActivity(new Intent(act, SearchDeviceActivity.class));
                        } else {
                            if (!suppressQRCode) {
                                act.startActivity(new Intent(act, QRCodeActivity.class));
                            }
                        }
                        act.finish();
                        break;
                    case 2:
                        if(EApplication.getInstance().getCurrentUser().getDevice() == null || EApplication.getInstance().getCurrentUser().getDevice().getB_id() <= 0) {
                            act.startActivity(new Intent(act, SearchDeviceActivity.class));
                        } else {
                            if (!suppressQRCode) {
                                act.startActivity(new Intent(act, QRCodeActivity.class));
                            }
                        }
                        act.finish();
                        break;
                    case 3:
                        act.startActivity(new Intent(act, DepositActivity.class));
                        act.finish();
                        break;
                    case 999:
                        act.startActivity(new Intent(act, LoginActivity.class));
                        act.finish();
                        break;
                    // Unlisted codes show the server message and leave the current activity open.
                    default:
                        ToastUtil.show(act, result.getMsg());
                        break;
                }
            }

            // Failures are ignored, so the user stays on the current screen.
            @Override
            public void onFailure(Call call, Exception e, int id) {
            }
        });
    }
}
