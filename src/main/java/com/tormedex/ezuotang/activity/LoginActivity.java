/*
 * Logs a user in with account and password and then hands navigation to LoginRouter. Empty fields
 * are rejected locally; otherwise HttpApi.login is called. On a success code of 0, the user id,
 * token, account and password are written to AppPreferences, and then user info is fetched under a
 * loading dialog. When the info arrives, LoginRouter.routeByServerCode decides where to go; a
 * failed fetch only closes the dialog. The screen also links to password recovery and the user
 * agreement page.
 */
package com.tormedex.ezuotang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.callback.UserInfoCallback;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.mode.LoginDataInfo;
import com.tormedex.ezuotang.mode.User;
import com.tormedex.ezuotang.utils.DialogUtils;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.ezuotang.utils.LoginRouter;
import com.tormedex.ezuotang.utils.RandomUrl;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;

import okhttp3.Call;

public class LoginActivity extends SimpleActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.bt_login_login)
    private Button loginButton;
    @ViewInject(viewId = R.id.tv_login_forgetpwd)
    private TextView forgetPwdText;
    @ViewInject(viewId = R.id.tv_login_xieyi)
    private TextView agreementText;
    @ViewInject(viewId = R.id.et_login_username)
    private EditText usernameEdit;
    @ViewInject(viewId = R.id.et_login_password)
    private EditText passwordEdit;
    @ViewInject(viewId = R.id.iv_login_username_del)
    private ImageView clearUsernameButton;
    @ViewInject(viewId = R.id.iv_login_password_del)
    private ImageView clearPasswordButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_login);
        setupListeners();
        // Called each time this screen is created, before any login here can store new values.
        LoginRouter.clearCredentials();
    }

    private void setupListeners() {
        // These watchers only toggle the clear buttons; they never enable or disable the login
        // button.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearUsernameButton.setVisibility(View.GONE);
                } else {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearPasswordButton.setVisibility(View.GONE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearUsernameButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_username_del:
                usernameEdit.setText("");
                break;
            case R.id.iv_login_password_del:
                passwordEdit.setText("");
                break;
            case R.id.bt_login_login:
                // Text is read at tap time and is not trimmed.
                login(usernameEdit.getText().toString(), passwordEdit.getText().toString());
                break;
            case R.id.tv_login_forgetpwd:
                openForgetPassword();
                break;
            case R.id.tv_login_xieyi:
                openAgreement();
                break;
        }
    }

    private void login(String username, String password) {
        // An empty field stops the request before any network call; the username is checked first.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(this, "");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "");
            return;
        }
        HttpApi.login(username, password, new LoadingCallback(this) {
            @Override
            public void onSuccess(String response, int id) {
                // The response is parsed into LoginDataInfo; a success of 0 is the only value that
                // stores anything.
                final LoginDataInfo loginDataInfo = new Gson().fromJson(response, LoginDataInfo.class);
                Logger.e("devlog", "login: " + loginDataInfo.getSuccess());
                if (loginDataInfo.getSuccess() == 0) {
                    // The id is stored as text by concatenation, e.g. 42 becomes "42". All four
                    // values are saved before loadUserAndEnter runs, so they are in AppPreferences
                    // before the user-info request starts.
                    AppPreferences.getInstance().setUserId("" + loginDataInfo.getUserid());
                    AppPreferences.getInstance().setToken(loginDataInfo.getToken());
                    AppPreferences.getInstance().setAccount(username);
                    AppPreferences.getInstance().setPassword(password);
                    loadUserAndEnter();
                } else {
                    // Non-zero codes show the server's msg and leave the fields as typed.
                    ToastUtil.show(LoginActivity.this, loginDataInfo.getMsg());
                }
            }

            // Nothing extra is done here on a transport failure.
            @Override
            public void onFailure(Call call, Exception e, int id) {

            }
        });
    }


    //获取用户信息,然后按结果跳转
    private void loadUserAndEnter() {
        // The dialog is dismissed on both outcomes of the user-info request, so it closes
        // whichever way the request ends.
        final Dialog pd = DialogUtils.showBlankLoading(this);
        HttpApi.getUserInfo(new UserInfoCallback(this) {
            @Override
            public void onFailure() {
                pd.dismiss();
            }

            @Override
            public void onUserLoaded(User user) {
                pd.dismiss();
                // LoginRouter decides the next screen from this activity; nothing is chosen here.
                LoginRouter.routeByServerCode(LoginActivity.this);
            }
        });

    }

    private void openForgetPassword() {
        startActivity(new Intent(this, ForgetActivity.class));
    }

    private void openAgreement() {
        Intent intent = new Intent(this, WebActivity.class);
        // The agreement page opens in WebActivity with the query string from RandomUrl appended
        // after "?".
        intent.putExtra("url", "https://api.app.example/mobile/yonghuxieyi.html" + RandomUrl.appendRandomQuery("?"));
        intent.putExtra("title", "");
        startActivity(intent);
    }
}
