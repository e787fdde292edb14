/*
 * Runs the first step of password recovery. The user enters a phone number, requests an SMS code
 * and submits it; a verified code opens ChangePwdActivity with that number. Two text watchers keep
 * the canSendSms and canSubmit flags and the button looks in step with the input, and onClick acts
 * only when the matching flag is set. The typed number reaches the network calls through the phone
 * member, which isPhoneValid overwrites on each call. A handler drives a 90-second resend
 * countdown after a code is sent and is emptied in onDestroy.
 */
package com.tormedex.ezuotang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends SimpleActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.tv_forget_start)
    private TextView submitButton;
    @ViewInject(viewId = R.id.et_forget_sms)
    private EditText smsEdit;
    @ViewInject(viewId = R.id.et_forget_phone)
    private EditText phoneEdit;
    @ViewInject(viewId = R.id.iv_forget_delete_phone)
    private ImageView clearPhoneButton;
    @ViewInject(viewId = R.id.iv_forget_delete_sms)
    private ImageView clearSmsButton;
    @ViewInject(viewId = R.id.tv_forget_send)
    private TextView sendSmsButton;

    /**
     * Holds the last string passed to isPhoneValid, which is the current phone input; sendSmsCode
     * and verifySmsCode read it.
     */
    String phone = "";
    private boolean canSendSms;
    private boolean canSubmit;
    private Handler handler = new Handler();

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_forget);
        initViews();
    }

    private void initViews() {
        setTitleBarColor(R.color.colorTitleBar);
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightTitle(-1, "", null);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
                // Validation also stores the text in phone, so the send button, which is enabled
                // only here, uses the number last typed.
                if (isPhoneValid(s.toString())) {
                    setSendButtonState(true);
                    canSendSms = true;
                } else {
                    setSendButtonState(false);
                    canSendSms = false;
                }
            }
        });
        smsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearSmsButton.setVisibility(View.GONE);
                } else {
                    clearSmsButton.setVisibility(View.VISIBLE);
                }
                // Submit needs a valid phone too; passing phone back through isPhoneValid
                // reassigns it to itself. This check runs only when the code text changes, not
                // when the phone changes.
                if (isPhoneValid(phone) && isSmsCodeValid(s.toString())) {
                    submitButton.setBackgroundResource(R.drawable.bt_round_black);
                    canSubmit = true;
                } else {
                    submitButton.setBackgroundResource(R.drawable.bt_round_grey);
                    canSubmit = false;
                }
            }
        });

        clearSmsButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_forget_delete_phone:
                phoneEdit.setText("");
                break;
            case R.id.iv_forget_delete_sms:
                smsEdit.setText("");
                break;
            case R.id.tv_forget_send:
                // The flags, not setClickable, gate these actions, so a button that looks disabled
                // simply does nothing when tapped.
                if (canSendSms) {
                    sendSmsCode();
                }
                break;
            case R.id.tv_forget_start:
                if (canSubmit) {
                    verifySmsCode();
                }
                break;
        }
    }

    /**
     * Switches the send-code button between its enabled and disabled look.
     *
     * @param canSend
     */
    private void setSendButtonState(boolean canSend) {
        if (canSend) {
            sendSmsButton.setBackgroundResource(R.drawable.icon_sms_can);
            sendSmsButton.setTextColor(ContextCompat.getColor(this, R.color.color_sms_can));
            sendSmsButton.setText("");
        } else {
            sendSmsButton.setBackgroundResource(R.drawable.icon_sms_cant);
            sendSmsButton.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            sendSmsButton.setText("");
        }
    }

    private boolean isPhoneValid(String phone) {
        this.phone = phone;
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Accepts 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8: "13812345678"
        // passes, while "12812345678" and the 10-digit "1381234567" fail.
        if (!phone.matches("[1][34578]\\d{9}")) {
            return false;
        }
        return true;
    }

    private boolean isSmsCodeValid(String smsCode) {
        if (TextUtils.isEmpty(smsCode)) {
            return false;
        }
        // Any four characters pass; digits are not checked, so "12a4" is accepted while "123" and
        // "12345" are not.
        return smsCode.length() == 4;
    }

    private void sendSmsCode() {
        HttpApi.sendSms(phone, new LoadingCallback(this) {
            @Override
            public void onSuccess(String response, int id) {
                // Sending succeeded, so the button takes its disabled look and a fresh
                // CountdownTask starts at once, showing 90 on its first run.
                setSendButtonState(false);
                handler.removeCallbacks(null);
                handler.post(new CountdownTask());
                canSendSms = false;
                ToastUtil.show(ForgetActivity.this, "验证码发送成功");
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                // On failure the send button is enabled again so the user can retry.
                setSendButtonState(true);
                canSendSms = true;
            }
        });
    }

    private void verifySmsCode() {
        HttpApi.checkSmsCode(phone, smsEdit.getText().toString(), new LoadingCallback(this) {
            @Override
            public void onSuccess(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A success value of 0 means the code was accepted; any other value shows the
                    // server's msg. This screen stays open beneath ChangePwdActivity.
                    if (jsonObject.getInt("success") == 0) {
                        Intent intent = new Intent(ForgetActivity.this, ChangePwdActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(ForgetActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }
        });
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown posts so CountdownTask can't touch the views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each run is one tick: while secondsLeft is positive it shows the number, decrements it and
     * reposts itself a second later. It shows 90 down to 1, and on the 91st run, about 90 seconds
     * after the first, it restores the send button.
     */
    private class CountdownTask implements Runnable {
        int secondsLeft = 90;

        @Override
        public void run() {
            if (secondsLeft > 0) {
                sendSmsButton.setClickable(false);
                sendSmsButton.setText(secondsLeft + "");
                secondsLeft--;
                handler.postDelayed(this, 1000);
                // Set on every tick, so a phone edit that set canSendSms back to true is
                // overridden within a second.
                canSendSms = false;
            } else {
                setSendButtonState(true);
                sendSmsButton.setClickable(true);
                canSendSms = true;
            }
        }
    }
}
