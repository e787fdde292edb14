/*
 * Typed getters and setters over one private SharedPreferences file named ezuotang. Strings
 * default to an empty string, h5Version to 0 and firstLaunch to true, so absent keys never yield
 * null. Setters use apply, which updates memory at once and writes to disk in the background. The
 * two static flags live only in memory and reset with the process.
 */
package com.tormedex.ezuotang.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormedex.ezuotang.application.EApplication;

/**
 * 应用的本地存储：登录信息、H5 版本、首次启动标记和推送 id
 */
public class AppPreferences {

    /**
     * 跳过设备配对检查
     */
    public static boolean deviceBypass = false;
    /**
     * 蓝牙设备已连接
     */
    public static boolean bleConnected = false;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences("ezuotang", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on every call over the application context, so EApplication.onCreate
     * must already have run; the platform returns the same SharedPreferences object for the same
     * name.
     */
    public static AppPreferences getInstance() {
        return new AppPreferences(EApplication.getInstance());
    }

    private String getString(String key) {
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getUserId() {
        return getString("userId");
    }

    public void setUserId(String userId) {
        putString("userId", userId);
    }

    public String getToken() {
        return getString("token");
    }

    public void setToken(String token) {
        putString("token", token);
    }

    public String getAccount() {
        return getString("account");
    }

    public void setAccount(String account) {
        putString("account", account);
    }

    public String getPassword() {
        return getString("password");
    }

    public void setPassword(String password) {
        putString("password", password);
    }

    public String getRegistrationId() {
        return getString("registrationId");
    }

    public void setRegistrationId(String registrationId) {
        putString("registrationId", registrationId);
    }

    public int getH5Version() {
        return preferences.getInt("h5Version", 0);
    }

    public void setH5Version(int h5Version) {
        preferences.edit().putInt("h5Version", h5Version).apply();
    }

    public boolean isFirstLaunch() {
        return preferences.getBoolean("firstLaunch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        preferences.edit().putBoolean("firstLaunch", firstLaunch).apply();
    }
}
