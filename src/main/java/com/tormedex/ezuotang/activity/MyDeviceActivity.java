/*
 * Shows the connected device's firmware version, BLE version and serial number from PLCState, and
 * lets permitted users unbind it. The unbind button opens a SweetAlertDialog whose confirm button
 * calls HttpApi.delBind. The server's reply message is then shown in the same dialog. Confirming
 * it again returns to SearchDeviceActivity on a fresh task when the reply's success is 0.
 */
package com.tormedex.ezuotang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.dialog.SweetAlertDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MyDeviceActivity extends SimpleActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.tv_device_serial)
    private TextView serialText;
    @ViewInject(viewId = R.id.tv_device_ble_ver)
    private TextView bleVerText;
    @ViewInject(viewId = R.id.tv_device_firm_ver)
    private TextView firmVerText;
    @ViewInject(viewId = R.id.tv_device_del)
    private TextView deleteButton;
    private SweetAlertDialog confirmDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_my_device);
        initToolbar();
        firmVerText.setText(PLCState.getInstance().getFirm_ver());
        bleVerText.setText(PLCState.getInstance().getBle_ver());
        serialText.setText(PLCState.getInstance().getSerial_number());
        // Only a current user whose getB_is_devicemanager returns 0 gets a working unbind button;
        // any other value hides it.
        if (EApplication.getInstance().getCurrentUser().getB_is_devicemanager() == 0) {
            deleteButton.setOnClickListener(this);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightTitle(-1, "", null);
    }

    private void showUnbindDialog(Context context) {
        // Kept in a field so the delBind callbacks can close or rewrite this same dialog.
        confirmDialog = new SweetAlertDialog(context);
        confirmDialog.setTitleText("")
                .setContentText("确定要解绑设备么")
                .setCancelText("")
                .setConfirmText("")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // The dialog stays open while the request runs; its confirm listener is replaced
                // once the reply arrives.
                HttpApi.delBind(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error only closes the dialog, with no message shown.
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        final NormalNetData netData = new Gson().fromJson(response, NormalNetData.class);
                        confirmDialog.setContentText(netData.getMsg());
                        // Hiding the cancel button and title and replacing the confirm listener
                        // turns the dialog into an acknowledgement, so a second confirm press does
                        // not send delBind again.
                        confirmDialog.showCancelButton(false).hideTitle()
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // Navigation happens only for a success of 0; otherwise
                                        // the message is shown and the user stays on this screen.
                                        if (netData.getSuccess() == 0) {
                                            goToSearchDevice();
                                        }
                                    }
                                });
                    }

                });
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_device_del) {
            showUnbindDialog(this);
        }
    }

    private void goToSearchDevice() {
        Intent intent = new Intent(this, SearchDeviceActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task before the search screen
        // starts, so back can't return to screens of the unbound device; finish closes this one as
        // well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }
}
