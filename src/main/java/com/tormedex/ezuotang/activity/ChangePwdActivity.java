/*
 * Lets the user set a new password for the phone number passed in the launching intent under
 * "phone". Two text watchers recompute canSubmit after every edit of either field. They also show
 * each field's clear icon only while it has text, and switch the submit button between black and
 * grey. A submit tap sends the request only when canSubmit is true. A success code of 0 closes the
 * screen, and any other code shows the server's message as a toast.
 */
package com.tormedex.ezuotang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;

import okhttp3.Call;

/**
 * 修改密码界面
 */

public class ChangePwdActivity extends SimpleActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.et_change_pwd1)
    private EditText pwdInput;
    @ViewInject(viewId = R.id.et_change_pwd2)
    private EditText confirmPwdInput;
    @ViewInject(viewId = R.id.iv_change_delete_pwd1)
    private ImageView deletePwd1Icon;
    @ViewInject(viewId = R.id.iv_change_delete_pwd2)
    private ImageView deletePwd2Icon;
    @ViewInject(viewId = R.id.tv_change_start)
    private TextView startButton;

    /**
     * Cached result of passwordsMatch, refreshed by both watchers; it starts false, so submission
     * stays off until both fields have been edited into a match.
     */
    private boolean canSubmit;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_change_pwd);

        initViews();
    }

    private void initViews() {
        setStatusBarColor(R.color.colorTitleBar);

        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setMidTitle(Color.WHITE, "找回密码", null);

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon follows the field's content, so it hides again whether the field is
                // emptied by typing or by the icon's own clear action.
                if (TextUtils.isEmpty(s.toString())) {
                    deletePwd1Icon.setVisibility(View.GONE);
                } else {
                    deletePwd1Icon.setVisibility(View.VISIBLE);
                }

                // Both fields are re-read on each edit, so changing either one can turn submission
                // on or off: "abc" and "abc" enables it, and "abc" and "ab" disables it.
                canSubmit = passwordsMatch();
                startButton.setBackgroundResource(canSubmit ? R.drawable.bt_round_black : R.drawable.bt_round_grey);
            }
        });

        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    deletePwd2Icon.setVisibility(View.GONE);
                } else {
                    deletePwd2Icon.setVisibility(View.VISIBLE);
                }

                canSubmit = passwordsMatch();

                if (canSubmit) {
                    startButton.setBackgroundResource(R.drawable.bt_round_black);
                } else {
                    startButton.setBackgroundResource(R.drawable.bt_round_grey);
                }
            }
        });

        deletePwd1Icon.setOnClickListener(this);
        deletePwd2Icon.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_delete_pwd1:
                // setText fires this field's watcher, which hides the icon and recomputes
                // canSubmit, so clearing a field also disables submission.
                pwdInput.setText("");
                break;
            case R.id.iv_change_delete_pwd2:
                confirmPwdInput.setText("");
                break;
            case R.id.tv_change_start:
                if (canSubmit) {
                    submitNewPassword();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both fields must be non-empty and exactly equal, with case and spaces counted; " a" and "a"
     * do not match, and two empty fields never match.
     */
    private boolean passwordsMatch() {
        String pwd1 = pwdInput.getText().toString();
        String pwd2 = confirmPwdInput.getText().toString();

        return !(TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) && pwd1.equals(pwd2);
    }

    private void submitNewPassword() {
        // If the launching intent has no "phone" extra this is null, and it is passed to the
        // request as is.
        String phone = getIntent().getStringExtra("phone");
        HttpApi.forgetPassword(phone,
                confirmPwdInput.getText().toString(),
                new LoadingCallback(this) {
                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        // A failure is only logged; the screen stays open and the user sees no
                        // message.
                        Logger.e("devuser", e.toString());
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        Gson gson = new Gson();
                        NormalNetData normalNetData = gson.fromJson(response, NormalNetData.class);
                        if (0 == normalNetData.getSuccess()) {
                            finish();
                        } else {
                            ToastUtil.show(ChangePwdActivity.this, normalNetData.getMsg());
                        }
                    }
                });
    }
}
