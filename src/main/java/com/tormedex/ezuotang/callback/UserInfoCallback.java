/*
 * Turns the raw user-info body into a User through Gson and the private UserInfo envelope, and
 * replaces EApplication's current user before onUserLoaded runs.
 */
package com.tormedex.ezuotang.callback;

import android.content.Context;

import com.google.gson.Gson;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.mode.User;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * getUserInfo 的回调：成功时把用户存入 EApplication，再 onUserLoaded；失败或非 0 返回码时 onFailure
 */
public abstract class UserInfoCallback extends StringCallback {

    /**
     * The context argument is neither kept nor used.
     */
    public UserInfoCallback(Context context) {
    }

    @Override
    public void onResponse(String response, int id) {
        // An empty body parses to null and goes to onFailure; data must also be present, so
        // success 0 without data fails as well.
        UserInfo info = new Gson().fromJson(response, UserInfo.class);
        if (info != null && info.success == 0 && info.data != null) {
            EApplication.getInstance().setUser(info.data);
            onUserLoaded(info.data);
        } else {
            onFailure();
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure();
    }

    public abstract void onUserLoaded(User user);

    public abstract void onFailure();

    private static class UserInfo {
        int success;
        User data;
    }
}
