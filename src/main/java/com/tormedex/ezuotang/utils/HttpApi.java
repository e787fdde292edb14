/*
 * Wraps the app's HTTP endpoints as static methods, each of which builds a request with the
 * okhttputils library and executes it asynchronously, handing the response to the supplied
 * callback. getBuilder and postFormBuilder attach the userid and token headers read from
 * AppPreferences at the moment of the call, so a request built after login carries the current
 * values. The SMS, login, password and verify endpoints start from OkHttpUtils directly and send
 * no such headers. No method returns data; every result arrives through its callback.
 */
package com.tormedex.ezuotang.utils;

import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.callback.UserInfoCallback;
import com.tormedex.ezuotang.data.AppPreferences;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

public class HttpApi {

    /**
     * @return 创建带userId和token的 get请求
     */
    public static GetBuilder getBuilder(String url) {
        // Headers are read fresh on each call, and the caller can chain more query parameters
        // before build().
        return OkHttpUtils.get().url(url)
                .addHeader("userid", AppPreferences.getInstance().getUserId())
                .addHeader("token", AppPreferences.getInstance().getToken());
    }

    /**
     * @return 创建带userId和token的 formPost
     */
    public static PostFormBuilder postFormBuilder(String url) {
        // Same headers as getBuilder, but parameters added to this builder go into the form body
        // rather than the URL.
        return OkHttpUtils.post().url(url)
                .addHeader("userid", AppPreferences.getInstance().getUserId())
                .addHeader("token", AppPreferences.getInstance().getToken());
    }

    public static void testRequest(LoadingCallback callback) {
        getBuilder("abc").addParams("11", "11").build().execute(callback);
    }

    public static void sendSms(String phone, LoadingCallback callback) {
        // No userid or token headers; the phone number goes into the query string as mobile.
        OkHttpUtils.get().url("https://api.service.example/app/sendsms").addParams("mobile", phone).build()
                .execute(callback);
    }

    public static void checkSmsCode(String phone, String smsCode, LoadingCallback callback) {
        // Both values travel in the URL as mobile and smsCode, with no auth headers.
        OkHttpUtils.get().url("https://api.service.example/app/checkSMSCode").addParams("mobile", phone).
                addParams("smsCode", smsCode).build().execute(callback);
    }

    public static void login(String username, String password, LoadingCallback callback) {
        // Credentials are sent as the form fields mobile and password in a POST body, with no auth
        // headers.
        OkHttpUtils.post().url("https://api.service.example/app/login").addParams("mobile", username).
                addParams("password", password).build().execute(callback);
    }

    public static void forgetPassword(String phone, String password, LoadingCallback callback) {
        // Same field layout as login: mobile plus the new password as form fields.
        OkHttpUtils.post().url("https://api.service.example/app/forgetpwd").addParams("mobile", phone).
                addParams("password", password).build().execute(callback);
    }

    public static void getCustomerInfo(String userId, StringCallback callback) {
        // The userId argument is sent under the name b_wxopenid, not b_userid as in
        // getAppLastReport.
        getBuilder("https://api.service.example/app/getCustomerInfo").addParams("b_wxopenid", userId).
                build().execute(callback);
    }

    public static void getAppLastReport(String userId, StringCallback callback) {
        getBuilder("https://api.service.example/app/getAppLastReport").addParams("b_userid", userId)
                .build().execute(callback);
    }

    public static void updateCustomerInfo(Map<String, String> params, StringCallback callback) {
        // Every map entry becomes a query parameter of this GET request, so all values appear in
        // the URL.
        getBuilder("https://api.service.example/app/updateCustomerInfo").params(params).
                build().execute(callback);
    }

    public static void getUserInfo(UserInfoCallback callback) {
        // No parameters: the user is identified only by the userid and token headers.
        getBuilder("https://api.service.example/app/getUserInfo")
                .build().execute(callback);
    }

    public static void reportUp(Map<String, String> params, StringCallback callback) {
        getBuilder("https://api.service.example/app/reportup").params(params).build().execute(callback);
    }

    public static void createReport(String userid, String payUserId, StringCallback callback) {
        // POST with form fields b_userid and pay_useId, both taken from the caller, while the
        // headers identify the logged-in user.
        postFormBuilder("https://api.service.example/app/createReport").addParams("b_userid", userid)
                .addParams("pay_useId", payUserId).build().execute(callback);
    }

    public static void depositGoods(StringCallback callback) {
        getBuilder("https://api.service.example/app/depositgoods").build().execute(callback);
    }

    public static void balanceGoods(StringCallback callback) {
        getBuilder("https://api.service.example/app/balancegoods").build().execute(callback);
    }

    public static void createWeixinQrCode(StringCallback callback) {
        getBuilder("https://api.service.example/app/createWinxinQRCode").build().execute(callback);
    }

    public static void registerJiguang(String registrationId, StringCallback callback) {
        postFormBuilder("https://api.service.example/app/registerjiguang").addParams("registrationId"
                , registrationId).build().execute(callback);
    }

    public static void bindUp(String devKey, String deviceNo, String mac,
                              String bleVer, String firmVer, StringCallback callback) {
        // Each device detail becomes one form field: devkey, deviceno, mac, blueVersion and
        // firmVersion.
        postFormBuilder("https://api.service.example/app/bindup").addParams("devkey", devKey).addParams
                ("deviceno", deviceNo).addParams("mac", mac).addParams("blueVersion", bleVer)
                .addParams("firmVersion", firmVer).build().execute(callback);
    }

    public static void delBind(StringCallback callback) {
        getBuilder("https://api.service.example/app/delbind").build().execute(callback);
    }

    public static void rentCheck(String deviceNo, LoadingCallback callback) {
        postFormBuilder("https://api.service.example/app/rentcheck").addParams("deviceno", deviceNo)
                .build().execute(callback);
    }

    public static void forAndroidVerify(StringCallback callback) {
        // Plain GET with no parameters and no userid or token headers.
        OkHttpUtils.get().url("https://api.service.example/app/forandroidverify").build().execute(callback);
    }

    public static void getTradeRecord(int page, int rows, StringCallback callback) {
        // page and rows are turned into decimal strings by concatenation, for example 2 and 20
        // become "2" and "20".
        getBuilder("https://api.service.example/app/traderecord").addParams("page", page + "")
                .addParams("rows", rows + "").build().execute(callback);
    }

    public static void getCustomerList(int page, int rows, StringCallback callback) {
        getBuilder("https://api.service.example/app/getCustomerList").addParams("page", page + "")
                .addParams("rows", rows + "").build().execute(callback);
    }

    public static void bindCustomer(String bUserId, String location, LoadingCallback callback) {
        getBuilder("https://api.service.example/app/bindCustomer").addParams("b_userid", bUserId)
                .addParams("location", location).build().execute(callback);
    }

    public static void refund(String memo, LoadingCallback callback) {
        getBuilder("https://api.service.example/app/refund").addParams("memo", memo).build().execute(callback);
    }

    public static void getRefundInfo(StringCallback callback) {
        getBuilder("https://api.service.example/app/getRefundInfo").build().execute(callback);
    }

    public static void getAppNewest(String appType, StringCallback callback) {
        postFormBuilder("https://api.service.example/app/getAppNewest").addParams
                ("apptype", appType).build().execute(callback);
    }

    /**
     * 上传头像
     */
    public static void uploadHeadPortrait(File file, StringCallback callback) {
        // Sent as a multipart upload: the file goes in field headPortrait under the fixed file
        // name upload_image.jpeg, whatever the file is really called.
        postFormBuilder("https://api.service.example/app/uploadHeadPortrait").addFile("headPortrait",
                "upload_image.jpeg", file).build().execute(callback);
    }

    public static void getUserBusInfo(StringCallback callback) {
        // POST with no form fields; only the headers tell the server whose data to return.
        postFormBuilder("https://api.service.example/app/getUserBusInfo").build().execute(callback);
    }

    /**
     * 获取用户头像
     */
    public static void getHeadPortrait(StringCallback callback) {
        postFormBuilder("https://api.service.example/app/getHeadPortrait").build().execute(callback);
    }
}
