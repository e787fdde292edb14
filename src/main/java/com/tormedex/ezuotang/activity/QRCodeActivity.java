/*
 * Runs the main screen after login, which shows a QR-code area and a side drawer of account
 * entries. On start it loads the current user's bound device into BleConnector and begins a
 * 60-second Bluetooth scan, or first asks the user to turn Bluetooth on. It also registers the
 * JPush registration id when one is known, starts network and GPS location tracking, and checks
 * for a newer app build. Tapping the code image saves the latest location into pendingLocation and
 * opens the ZXing capture screen; onActivityResult then sends the scanned user id with that
 * location to bindCustomer. EventBus messages trigger reconnects, open the add-info screen or hide
 * the waiting text, and onDestroy tears all of this down before ending the process.
 */
package com.tormedex.ezuotang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.callback.UserInfoCallback;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.mode.AppDataInfo;
import com.tormedex.ezuotang.mode.BindDeviceData;
import com.tormedex.ezuotang.mode.CustomerData;
import com.tormedex.ezuotang.mode.CustomerDataInfo;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.mode.NotifyMessage;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.ezuotang.mode.User;
import com.tormedex.ezuotang.mode.WXQRCodeInfo;
import com.tormedex.ezuotang.utils.BleConnector;
import com.tormedex.ezuotang.utils.ByteArrayUtils;
import com.tormedex.ezuotang.utils.DialogUtils;
import com.tormedex.ezuotang.utils.HealthIndexEstimator;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.ezuotang.utils.LoginRouter;
import com.tormedex.ezuotang.utils.RandomUrl;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.DrawerActivity;
import com.tormedex.framelibrary.util.AppUtils;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QRCodeActivity extends DrawerActivity implements View.OnClickListener {


    /**
     * Set only in onDestroy; once it is true, DISCONNECT events no longer trigger a Bluetooth
     * reconnect.
     */
    private boolean destroyed;
    @ViewInject(viewId = R.id.iv_qrcode_code)
    private ImageView qrCodeImage;

    @ViewInject(viewId = R.id.civ_main_head)
    private CircleImageView headImage;
    @ViewInject(viewId = R.id.tv_qrcode_info)
    private TextView qrCodeInfoText;
    @ViewInject(viewId = R.id.tv_user_name)
    private TextView userNameText;
    @ViewInject(viewId = R.id.tv_user_edou)
    private TextView edouText;
    @ViewInject(viewId = R.id.rl_user_about_us)
    private RelativeLayout aboutUsLayout;
    @ViewInject(viewId = R.id.rl_user_wallet)
    private RelativeLayout walletLayout;
    @ViewInject(viewId = R.id.rl_user_jieshao)
    private RelativeLayout introLayout;
    @ViewInject(viewId = R.id.rl_user_report)
    private RelativeLayout reportLayout;
    @ViewInject(viewId = R.id.rl_user_xiey)
    private RelativeLayout agreementLayout;
    @ViewInject(viewId = R.id.rl_user_my_customer)
    private RelativeLayout customerLayout;
    @ViewInject(viewId = R.id.rl_user_pay_xieyi)
    private RelativeLayout payAgreementLayout;
    @ViewInject(viewId = R.id.rl_user_my_device)
    private RelativeLayout deviceLayout;
    @ViewInject(viewId = R.id.tv_user_logout)
    private TextView logoutText;

    /**
     * Made visible at startup with the waiting text while the device is unpaired, and hidden again
     * on BIND_SUCCESS or RE_BIND_SUCCESS.
     */
    @ViewInject(viewId = R.id.tv_qrcode_connect_info)
    private TextView connectInfoText;

    /**
     * Holds the customer returned by the last successful bindCustomer call, which is handed on to
     * PayResultActivity.
     */
    private CustomerData customerData;

    /**
     * Assigned in initLocationManager, which must run before startLocationUpdates or
     * stopLocationUpdates.
     */
    private LocationManager locationManager;
    /**
     * Index 0 receives network-provider fixes and index 1 receives GPS fixes. getBestLocation
     * reads them in that order, so a current network fix wins over a GPS one.
     */
    private LocationTracker[] locationListeners = {
            new LocationTracker(),
            new LocationTracker()
    };
    /**
     * Location captured when a scan starts, as "longitude,latitude" or an empty string when there
     * is no fix, and sent with the scanned id in onActivityResult.
     */
    private String pendingLocation;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Stays true for the life of this activity and is set back to false in onDestroy.
        LoginRouter.suppressQRCode = true;
        addContentViews(R.layout.activity_qrcode, R.layout.activity_user);
        // Must be registered before onDataSynEvent can receive any NotifyMessage.
        registerEventBus();
        initTitleBar();
        bindClickListeners();
        showUsageTip();
        updateUserInfo();

        // The id is stored before requestAccountInfo runs, because that method reads it back from
        // AppPreferences. An empty id leaves the stored value unchanged.
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
        if (!TextUtils.isEmpty(registrationID)) {
            Logger.e("appdebug", "registrationID:  " + registrationID);
            AppPreferences.getInstance().setRegistrationId(registrationID);
        }

        // Bluetooth setup is skipped entirely when the bypass flag is set or the device is already
        // paired.
        if (!AppPreferences.deviceBypass
                && !PLCState.getInstance().isPair()) {
            BindDeviceData device = EApplication.getInstance().getCurrentUser().getDevice();
            if (device != null) {
                connectInfoText.setVisibility(View.VISIBLE);
                // Appends the last four characters of the device number; for example, a number
                // ending in 0427 shows 0427 under the waiting text.
                connectInfoText.setText("等待设备连接...\n"
                        + device.getB_deviceno().substring(device.getB_deviceno().length() - 4));

                BleConnector.getInstance().setDeviceAddress(device.getB_mac());
                // The connector gets the MAC address, the device key converted from a hex string
                // to bytes, and the device number as pair key, all before any scan starts.
                BleConnector.getInstance().setKey(ByteArrayUtils.hexStringToBytes(device.getB_devkey()));
                BleConnector.getInstance().setPairKey(device.getB_deviceno());

                if (BleConnector.getInstance().isBluetoothEnabled()) {
                    BleConnector.getInstance().startScan(60 * 1000);
                } else {
                    // With Bluetooth off, the scan starts later in onActivityResult under request
                    // code 111, and only if the user agrees.
                    BleConnector.getInstance().requestEnable(this, 111);
                }
            } else {
                DialogUtils.showAlert(QRCodeActivity.this, "请重新打开app！");
            }
        }
        requestAccountInfo();

        // initLocationManager must come first because startLocationUpdates dereferences
        // locationManager.
        initLocationManager();
        startLocationUpdates();
        checkAppVersion();
    }

    private void checkAppVersion() {
        // Errors from the version check are ignored, so the screen simply shows no update prompt.
        HttpApi.getAppNewest("android", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("appdebug", response);
                AppDataInfo appDataInfo = new Gson().fromJson(response, AppDataInfo.class);
                // A success value of 0 means success in every server response this class reads.
                // The dialog appears only when the server's version number is higher than the
                // installed version code: installed 12 with server "13" prompts, while "12" does
                // not.
                if (appDataInfo.getSuccess() == 0
                        && AppUtils.getVersionCode(QRCodeActivity.this) < Integer.parseInt(appDataInfo.getData().getB_version_app())) {
                    DialogUtils.showUpdateDialog(QRCodeActivity.this,
                            appDataInfo.getData().getB_type(),
                            appDataInfo.getData().getB_url());
                }
            }
        });
    }

    private void showUsageTip() {
        SpannableString spanString = new SpannableString("建议7天使用一次");
        ForegroundColorSpan span = new ForegroundColorSpan(0xFF26AFA6);
        // Colors only the character at index 2 (the end index 3 is excluded), which is the digit
        // 7, in the teal tint.
        spanString.setSpan(span, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        qrCodeInfoText.setText(spanString);
    }


    private void initTitleBar() {
        // The left icon opens the drawer that holds the account rows; the right text opens the
        // user guide page in WebActivity.
        setLeftTitle(R.drawable.three_point, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
        setMidTitle(R.drawable.icon_e_title, "", null);
        setRightTitle(-1, "使用帮助", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QRCodeActivity.this, WebActivity.class);
                // appendRandomQuery is given "?" here because this URL has no query string yet.
                intent.putExtra("url", "https://api.service.example/mobile/yonghuzhinan.html"
                        + RandomUrl.appendRandomQuery("?"));
                intent.putExtra("title", "用户指南");
                startActivity(intent);
            }
        });
    }


    private void bindClickListeners() {
        // Every one of these views is handled by the single onClick switch below.
        walletLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        payAgreementLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        introLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_qrcode_code:

                // Scanning needs a paired device or the bypass flag, and then a positive balance;
                // with a zero or negative balance the user is sent to PayActivity instead of the
                // scanner.
                if (AppPreferences.deviceBypass
                        || PLCState.getInstance().isPair()) {

                    if (EApplication.getInstance().getCurrentUser().getB_edou() > 0) {
                        // The location is captured now, before the capture screen opens, and is
                        // reused when the scan result arrives.
                        pendingLocation = getLocationText();
                        startScan();
                    } else {
                        startActivity(new Intent(this, PayActivity.class));
                    }

                } else {
                    DialogUtils.showAlert(QRCodeActivity.this, "设备未连接");
                }
                break;
            case R.id.tv_user_logout:
                // Clearing credentials and finishing leads to onDestroy, which ends the whole
                // process.
                LoginRouter.clearCredentials();
                finish();
                break;
            case R.id.rl_user_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.rl_user_report:
                openHealthReport();
                break;
            // Both agreement rows open the same agreement page.
            case R.id.rl_user_xiey:
                openUserAgreement();
                break;
            case R.id.rl_user_pay_xieyi:
                openUserAgreement();
                break;
            case R.id.rl_user_my_device:
                startActivity(new Intent(this, MyDeviceActivity.class));
                break;
            case R.id.rl_user_my_customer:
                openMyCustomers();
                break;
            case R.id.rl_user_wallet:
                startActivity(new Intent(this, WalletActivity.class));
                break;

            case R.id.rl_user_jieshao:
                openCustomerIntro();
                break;
            default:
                break;

        }
    }

    /**
     * Sends the stored user id and token as query parameters, leaves b_userid empty, and appends
     * no random query.
     */
    private void openHealthReport() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://api.service.example/app/report/html/report.html?"
                + "userid=" + AppPreferences.getInstance().getUserId()
                + "&token=" + AppPreferences.getInstance().getToken()
                + "&b_userid=");
        intent.putExtra("title", "健康报告");
        startActivity(intent);
    }

    /**
     * Follows the same pattern as the report page, but passes "&" to appendRandomQuery because the
     * URL already has parameters.
     */
    private void openMyCustomers() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://api.service.example/mobile/html/allmyuser.html?"
                + "userid=" + AppPreferences.getInstance().getUserId()
                + "&token=" + AppPreferences.getInstance().getToken()
                + RandomUrl.appendRandomQuery("&"));
        intent.putExtra("title", "我的客户");
        startActivity(intent);
    }

    /**
     * Builds the same kind of URL as openMyCustomers, pointing at the introduce-a-customer page.
     */
    private void openCustomerIntro() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://api.service.example/mobile/html/jieshao.html?"
                + "userid=" + AppPreferences.getInstance().getUserId()
                + "&token=" + AppPreferences.getInstance().getToken()
                + RandomUrl.appendRandomQuery("&"));
        intent.putExtra("title", "介绍客户");
        startActivity(intent);
    }

    /**
     * Carries no user id or token, so the page is the same for every account.
     */
    private void openUserAgreement() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://api.service.example/mobile/yonghuxieyi.html"
                + RandomUrl.appendRandomQuery("?"));
        intent.putExtra("title", "用户协议");
        startActivity(intent);
    }

    private void refreshUserInfo() {
        // Runs only when credentials are stored. After the reply, updateUserInfo redraws from
        // EApplication's current user rather than from the user object passed in, and a failure
        // keeps the old values on screen.
        if (LoginRouter.hasCredentials()) {
            HttpApi.getUserInfo(new UserInfoCallback(QRCodeActivity.this) {
                @Override
                public void onUserLoaded(User user) {
                    updateUserInfo();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    private void updateUserInfo() {
        // The balance is always written. The name and avatar are written only when non-empty, so a
        // blank name keeps whatever the view already showed. The avatar path is relative and gets
        // the server's base address prefixed.
        edouText.setText(EApplication.getInstance().getCurrentUser().getB_edou() + "");
        if (!TextUtils.isEmpty(EApplication.getInstance().getCurrentUser().getB_name())) {
            userNameText.setText(EApplication.getInstance().getCurrentUser().getB_name());
        }
        if (!TextUtils.isEmpty(EApplication.getInstance().getCurrentUser().getB_headimg())) {
            Glide.with(this)
                    .load("https://api.service.example/" + EApplication.getInstance().getCurrentUser().getB_headimg())
                    .into(headImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches the user every time the screen returns, so the balance is current after
        // coming back from screens such as PayActivity or WalletActivity.
        refreshUserInfo();
    }


    @Override
    protected boolean hasTitleBar() {
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(NotifyMessage notifyMessage) {
        String cmd = notifyMessage.getMsg();
        switch (cmd) {
            case "DISCONNECT":
                if (!destroyed) {
                    BleConnector.getInstance().reconnect();
                }
                break;
            case "GET_CUSTOMER_INFO":
                if (AppPreferences.deviceBypass
                        || PLCState.getInstance().isPair()) {
                    // Applies the same pairing rule as the scan tap; the message's data string
                    // becomes the info extra for AddInfoActivity.
                    openAddInfo(notifyMessage.getData());
                } else {
                    DialogUtils.showAlert(QRCodeActivity.this, "设备未连接");
                }

                break;

            case "BIND_SUCCESS":
            case "RE_BIND_SUCCESS":
                connectInfoText.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    /**
     * 压缩图片
     */
    public static Bitmap compressBitmap(Bitmap bmp, double xKB) {
        // Returns null for a null or recycled bitmap. Otherwise it shrinks the bitmap until its
        // PNG encoding is at most xKB kilobytes, and returns the original object unchanged when it
        // already fits.
        if (bmp == null) {
            return null;
        }
        Bitmap ret = bmp;
        if (bmp.isRecycled()) {
            return null;
        }
        byte[] bytes = bitmapToPngBytes(ret, false);
        // bytes.length / 1024 is integer division done before widening to double, so 2047 bytes
        // counts as 1 KB.
        double sizeKb = bytes.length / 1024;// 单位KB
        while (sizeKb > xKB) {// 循环判断如果压缩后图片是否大于 X kb,大于继续压缩
            // Dividing both sides by sqrt(ratio) aims to cut the pixel count, and roughly the PNG
            // size, by ratio. For example, 400 KB against a 100 KB target gives ratio 4, so a
            // 1000x800 image becomes 500x400, is re-encoded and is checked again.
            double ratio = sizeKb / xKB;
            ret = scaleBitmap(ret, ret.getWidth() / Math.sqrt(ratio), ret.getHeight() / Math.sqrt(ratio));
            bytes = bitmapToPngBytes(ret, false);
            sizeKb = bytes.length / 1024;
        }
        return ret;
    }

    /**
     * 按目标宽高缩放bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, double newWidth, double newHeight) {
        // A null or recycled bitmap, or a non-positive target size, gives null.
        if (origin == null) {
            return null;
        }
        if (origin.isRecycled()) {
            return null;
        }
        if (newWidth <= 0 || newHeight <= 0) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Each scale factor is the target size over the current size for that axis; 200x100 scaled
        // to 100x50 gives 0.5 and 0.5. createBitmap then applies the matrix with filtering on.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    public static byte[] bitmapToPngBytes(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        if (bmp.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // The bitmap is recycled only on request, after encoding. Its bytes are copied out before
        // the stream is closed, and any error from close is ignored.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }
        return result;
    }

    private void buildIndexMap() {
        HashMap<String, Object> result = new HashMap<String, Object>();

        int age = 10;
        String daysSince = null;

        HealthIndexEstimator.setAge(age);
        HealthIndexEstimator.setDaysSince(daysSince);
        HealthIndexEstimator.update();

        result.put("S", HealthIndexEstimator.getIndicatorS());
        result.put("G", HealthIndexEstimator.getIndicatorG());
        result.put("Mu", HealthIndexEstimator.getIndicatorMu());
        result.put("J", HealthIndexEstimator.getIndicatorJ());
        result.put("Me", HealthIndexEstimator.getIndicatorMe());
        result.put("P", HealthIndexEstimator.getIndicatorP());
        result.put("N", HealthIndexEstimator.getIndicatorN());
        result.put("Pu", HealthIndexEstimator.getIndicatorPu());
        result.put("b_health_index", HealthIndexEstimator.getHealthValue());

    }


    /**
     * 得到自定义的加载dialog
     */
    public static Dialog createLoadingDialog(Context context) {
        // The dialog is returned already visible, so the caller must keep the reference in order
        // to dismiss it.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);// 得到加载view
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setContentView(v);// 设置布局
        loadingDialog.show();
        // This call comes after show(), and still applies to any later back-key presses.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消

        return loadingDialog;
    }

    private void loadWxQrCode() {
        // Loads the returned image address into qrCodeImage only when success is 0 and the data is
        // non-empty; on errors the current image stays.
        HttpApi.createWeixinQrCode(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("appdebug", response);
                WXQRCodeInfo wxQrCodeInfo = new Gson().fromJson(response, WXQRCodeInfo.class);
                if (wxQrCodeInfo.getSuccess() == 0) {
                    if (!TextUtils.isEmpty(wxQrCodeInfo.getData())) {
                        Glide.with(QRCodeActivity.this)
                                .load(wxQrCodeInfo.getData())
                                .into(qrCodeImage);
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Teardown clears the flag set in initData and marks the activity destroyed so DISCONNECT
        // events stop reconnecting. It then clears the pairing state, resets the BLE connector and
        // removes both location listeners before calling the base class.
        LoginRouter.suppressQRCode = false;
        destroyed = true;
        PLCState.getInstance().clear();
        BleConnector.getInstance().reset();
        stopLocationUpdates();
        super.onDestroy();

        // Ends the process after cleanup, so no other screen of the app survives this one closing.
        System.exit(0);
    }

    private void requestAccountInfo() {
        // Registration runs only with a non-empty registration id; otherwise the case is just logged.
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getRegistrationId())) {
            HttpApi.registerJiguang(AppPreferences.getInstance().getRegistrationId(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.e("appdebug", e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    Logger.e("appdebug", response);
                    // The success value is read but changes nothing; the outcome of the
                    // registration is only logged.
                    NormalNetData normalNetData = new Gson().fromJson(response, NormalNetData.class);
                    normalNetData.getSuccess();
                }
            });
        } else {
            Logger.e("appdebug", "id为空");
        }
    }

    private void openAddInfo(String info) {
        Intent intent = new Intent(this, AddInfoActivity.class);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111: 开启蓝牙, 222: 扫描二维码
        if (requestCode == 111) {
            // Request 111 comes from requestEnable in initData. Only RESULT_OK starts the
            // 60-second scan; a refusal leaves the device unscanned.
            switch (resultCode) {
                case RESULT_OK:
                    BleConnector.getInstance().startScan(60 * 1000);
                    break;
                default:
                    break;
            }
        } else if (requestCode == 222) {
            // Request 222 comes from startScan; a missing intent or missing extras means nothing
            // was scanned.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type: 1 解析成功, 2 解析失败
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                Logger.e("appdebug", "解析结果:" + result);

                // Only the text after the first "userid=" and before any second one is sent. A
                // code that ends right after "userid=" gives no second element, because split
                // drops trailing empty strings, and counts as a bad code.
                if (result.split("userid=").length > 1) {
                    // pendingLocation holds the location captured when the scan started, and it is
                    // empty if no fix was available then.
                    HttpApi.bindCustomer(result.split("userid=")[1], pendingLocation, new LoadingCallback(this) {

                        @Override
                        public void onSuccess(String response, int id) {
                            Logger.e("appdebug", "bind: " + response);
                            CustomerDataInfo customerDataInfo = new Gson().fromJson(response, CustomerDataInfo.class);
                            // On success 0 the customer is kept and shown in PayResultActivity;
                            // any other code shows the server's message as a toast.
                            if (customerDataInfo.getSuccess() == 0) {
                                customerData = customerDataInfo.getData();
                                Intent intent = new Intent(QRCodeActivity.this, PayResultActivity.class);
                                intent.putExtra("new_info", customerData);
                                startActivity(intent);
                            } else {
                                ToastUtil.show(QRCodeActivity.this, customerDataInfo.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call call, Exception e, int id) {

                        }
                    });
                } else {
                    ToastUtil.show(QRCodeActivity.this, "二维码有误");
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtil.show(QRCodeActivity.this, "请重新扫描");
            }
        }
    }

    private void startScan() {
        // Request code 222 ties the capture result to the matching branch in onActivityResult.
        Intent intent = new Intent(QRCodeActivity.this, CaptureActivity.class);
        startActivityForResult(intent, 222);
    }


    private void initLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocationUpdates() {
        // Listeners are registered only for providers that exist on the device, and receive
        // updates at most every 2000 ms after at least 1 m of movement.
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 1, locationListeners[0]);
        }
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1, locationListeners[1]);
        }
    }

    public void stopLocationUpdates() {
        // Mirrors startLocationUpdates so that each registered listener is removed; onDestroy
        // calls it.
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.removeUpdates(locationListeners[0]);
        }
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.removeUpdates(locationListeners[1]);
        }
    }

    private String getLocationText() {
        // Puts longitude first, for example "121.47,31.23". With no usable fix it shows a toast
        // asking for location permission and returns an empty string.
        String resultStr = "";
        Location location = getBestLocation();
        if (location == null) {
            ToastUtil.show(this, "请允许定位！");
        } else {
            double lng = location.getLongitude();
            double lat = location.getLatitude();
            resultStr = lng + "," + lat;
        }
        return resultStr;
    }

    public Location getBestLocation() {
        // Returns the first tracker that has a current fix, checking network before GPS, and
        // returns null when neither has one.
        for (int i = 0; i < locationListeners.length; i++) {
            LocationTracker tracker = locationListeners[i];
            Location loc = tracker.getLocation();
            if (loc != null) {
                return loc;
            }
        }
        return null;
    }


    private void showLocationError() {
        // Builds a one-button dialog that lists GPS being off or location permission being denied
        // as the likely causes.
        new AlertDialog.Builder(this)
                .setMessage("无法定位!\n可能的原因：\n1、手机GPS开关未打开\n2、您拒绝了示例应用的定位权限\n请确认GPS已打开，前往手机设置或者手机管家中允许示例应用定位权限")
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Keeps the latest accepted fix from one provider, together with a flag saying whether that
     * fix still counts.
     */
    private class LocationTracker implements LocationListener {

        Location lastLocation;
        boolean hasLocation = false;

        @Override
        public void onLocationChanged(Location location) {
            // Null fixes and fixes with a longitude of exactly 0 are dropped, leaving any earlier
            // fix in place.
            if (location == null || location.getLongitude() == 0) {
                return;
            }
            Logger.e("appdebug",
                    location.getLatitude() + "," + location.getLongitude() + "   " + (
                            (location.hasAltitude() ? location.getAltitude() + "" : "无经纬度")));
            lastLocation = location;
            hasLocation = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.e("appdebug", provider + "  disable");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.e("appdebug", provider + "  enable");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Out-of-service and temporarily-unavailable statuses hide the stored fix until the
            // next accepted onLocationChanged sets hasLocation again; the fix itself is kept.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE: {
                    hasLocation = false;
                    break;
                }
                case LocationProvider.TEMPORARILY_UNAVAILABLE: {
                    hasLocation = false;
                    break;
                }
                default:
                    break;
            }
        }

        public Location getLocation() {
            // Returns null whenever hasLocation is false, even if an older fix is still stored.
            return (hasLocation) ? lastLocation : null;
        }
    }


}
