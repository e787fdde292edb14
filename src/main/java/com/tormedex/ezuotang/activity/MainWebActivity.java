/*
 * Hosts the app's main WebView and exposes this activity to page scripts under the name "app", so
 * pages can call native sharing, Bluetooth device binding, QR scanning, avatar upload, payment and
 * image saving. On creation it configures the WebView, asks the server for the newest version
 * info, and then loads a guide, login or home page chosen from stored preferences. It also starts
 * location updates and listens for connectivity changes, loading a bundled asset page when no
 * network is available. Native results go back to the page by loading "javascript:" URLs that call
 * page functions, driven by onActivityResult request codes and by EventBus messages for Bluetooth
 * and payment events. Fields such as pendingDeviceId, cameraImageUri, croppedImageUri and
 * payHelper carry state from a request to its later callback.
 */
package com.tormedex.ezuotang.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.mode.AppDataInfo;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.mode.NotifyMessage;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.ezuotang.mode.PayResultData;
import com.tormedex.ezuotang.utils.BitmapUtils;
import com.tormedex.ezuotang.utils.BleConnector;
import com.tormedex.ezuotang.utils.ByteArrayUtils;
import com.tormedex.ezuotang.utils.DialogUtils;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.ezuotang.utils.PayHelper;
import com.tormedex.ezuotang.utils.RandomUrl;
import com.tormedex.ezuotang.view.ActionSheetDialog;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.AppUtils;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.camera.BitmapLuminanceSource;
import com.uuzuche.lib_zxing.decoding.DecodeFormatManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面
 */
public class MainWebActivity extends SimpleActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Filled by the framework's ViewInject annotation from the wv_web layout id; the bridge
     * methods, result handlers and event handlers below all report back through this view.
     */
    @ViewInject(viewId = R.id.wv_web)
    private WebView webView;

    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired or the
     * activity leaks the receiver.
     */
    private ConnectivityReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;

    /**
     * Request code used to start DetectionActivity; a result code of RESULT_DETECTION_OK makes
     * onActivityResult load the "url" extra that the activity returns.
     */
    public static final int REQUEST_DETECTION = 0x88;
    public static final int RESULT_DETECTION_OK = 0x89;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout is inflated before setupWebView so that webView exists when its settings are
        // changed.
        inflateContent(R.layout.activity_web);
        registerEventBus();
        setupWebView();
        // The page load happens inside the version-check callback, so the WebView stays empty
        // until the server answers or the request fails.
        checkUpdateAndLoadPage();

        // Watches network changes; ConnectivityReceiver swaps in the bundled index page whenever
        // the active network is lost.
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, connectivityFilter);

        // Creates locationClient, which onDestroy later stops; the fixes it delivers feed
        // getLocationString, which is used when a scanned QR code is bound.
        startLocation();
    }

    // 配置WebView参数
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 开启javaScript
        settings.setDomStorageEnabled(true);// 开启DomStorage
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setUseWideViewPort(true);//设定支持viewport
        settings.setSupportZoom(false);//不支持缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Lets the WebView open local files as well as the remote pages.
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        // Mixed-content mode exists only from API 21, so it is set behind this version check;
        // ALWAYS_ALLOW lets an https page load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 配置WebViewClient
        WebViewClient webViewClient = new WebViewClient() {
            /** 本应用站点的页面在当前WebView中打开, 外部链接交给浏览器 */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never follows a link on its own: links to the
                // three allowed hosts are reloaded here explicitly, and all other links are handed
                // to the system.
                Logger.e("MainWeb", "url:  " + url);
                // A URL with no host, such as a "tel:" link, yields a null host, matches none of
                // the names and so goes to the ACTION_VIEW branch.
                String host = Uri.parse(url).getHost();
                if ("api.healthapp.example".equals(host) || "api.app.example".equals(host)
                        || "api.service.example".equals(host)) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            // Only delegates to the default behaviour; load errors are not reported to the page.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        };
        // 配置WebChromeClient
        WebChromeClient webChromeClient = new WebChromeClient() {
        };
        // Both clients are set before any page loads, because checkUpdateAndLoadPage runs after
        // setupWebView.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // Exposes every @JavascriptInterface method of this activity to page scripts as "app". The
        // WebView calls these methods on its own background thread, which is why the methods that
        // touch views switch to the UI thread.
        webView.addJavascriptInterface(this, "app");
    }

    // 返回时返回网页上一页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only acts when the WebView has history. On the index or login page the activity is
        // closed rather than going back, so the user cannot return to the guide or login pages
        // they came through. With no history, the default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (webView.getUrl().contains("index.html") || webView.getUrl().contains("login.html")) {
                finish();
            } else {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shares a link card to WeChat with a fixed title and description and the app icon as
     * thumbnail. Only a successful share shows feedback; start, error and cancel are ignored.
     */
    @JavascriptInterface
    public void shareWx(String url) {
        UMWeb web = new UMWeb(url);
        UMImage image = new UMImage(this, R.mipmap.app_icon);
        web.setThumb(image);
        web.setTitle("示例健康报告");
        web.setDescription("点击查看您的健康报告");
        new ShareAction(this).withText("分享").withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtil.show(EApplication.getInstance(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    @JavascriptInterface
    public void shareWxWithUrlTitleAndDescription(String url, String title, String description) {
        UMWeb web = new UMWeb(url);
        UMImage image = new UMImage(this, R.mipmap.app_icon);
        web.setThumb(image);
        web.setTitle(title);
        web.setDescription(description);
        new ShareAction(this).withText("分享").withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtil.show(EApplication.getInstance(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    @JavascriptInterface
    public void shareCard(String path) {
        UMImage imageLocal = new UMImage(this, path);
        new ShareAction(this).withText("分享").withMedia(imageLocal)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                      @Override
                      public void onStart(SHARE_MEDIA share_media) {

                      }

                      @Override
                      public void onResult(SHARE_MEDIA share_media) {
                          ToastUtil.show(EApplication.getInstance(), "分享成功");
                      }

                      @Override
                      public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                      }

                      @Override
                      public void onCancel(SHARE_MEDIA share_media) {

                      }
                  }
                )
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code. Any code not matched here falls through to the share SDK
        // at the end, so share results still reach it.
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the code passed to requestEnable in reconnectMacKeyNo; when the user turns
        // Bluetooth on, the scan resumes with the saved pendingDeviceId. If the user declines,
        // nothing happens and the page gets no callback.
        if (requestCode == 111) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    BleConnector.getInstance().startScan(pendingDeviceId);
                    break;
                case Activity.RESULT_CANCELED:
                    break;
            }
        } else if (requestCode == 222) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras == null) return;
                if (extras.getInt("result_type") == 1) {
                    String result = extras.getString("result_string");
                    Logger.e("MainWeb", "解析结果:" + result);
                    handleScanResult(result);
                } else if (extras.getInt("result_type") == 2) {
                    ToastUtil.show(this, "请重新扫描");
                }
            }
        } else if (requestCode == galleryRequestCode) {
            if (data != null) {
                Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();
                try {
                    Bitmap galleryBitmap = MediaStore.Images.Media.getBitmap(cr, uri);
                    scanQrCode(galleryBitmap, new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                            handleScanResult(result);
                        }

                        @Override
                        public void onAnalyzeFailed() {

                        }
                    });
                    if (galleryBitmap != null) {
                        galleryBitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                cropImage(cameraImageUri);
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                cropImage(data.getData());
            }
        } else if (requestCode == REQUEST_CROP) {//处理裁剪的结果
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    loadCroppedImage();
                }
            }
        } else if (requestCode == REQUEST_DETECTION) {
            // The returned URL replaces the current page in this WebView.
            if (resultCode == RESULT_DETECTION_OK) {
                String url = data.getStringExtra("url");
                webView.loadUrl(url);
            }
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Takes the text after the first "userid=". For "bind?userid=42" this is "42". For
     * "a?userid=1&userid=2", [1] is only "1&". A result ending in "userid=" splits into one
     * element, because trailing empty strings are dropped, so it shows the error toast.
     */
    private void handleScanResult(String result) {
        if (result.split("userid=").length > 1) {
            // 转义后再拼入JS字符串,防止二维码内容注入脚本
            String userId = result.split("userid=")[1]
                    .replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
            // The second argument is "longitude,latitude", or an empty string if no location fix
            // has arrived yet.
            webView.loadUrl("javascript:customBindSuccess('" + userId + "','" + getLocationString() + "')");
        } else {
            ToastUtil.show(this, "二维码有误");
        }
    }

    /**
     * 蓝牙未开启时,等待开启后再连接的设备id
     */
    private long pendingDeviceId;

    @JavascriptInterface
    public void reconnectMacKeyNo(final String mac, String key, String pairKey, long id) {
        BleConnector.getInstance().setDeviceAddress(mac);
        BleConnector.getInstance().setKey(ByteArrayUtils.hexStringToBytes(key));
        BleConnector.getInstance().setPairKey(pairKey);
        BleConnector.getInstance().setConnectListener(new BleConnector.ScanTimeoutListener() {
            @Override
            public void onTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:reconnectErr()");
                    }
                });
            }
        });
        if (BleConnector.getInstance().isBluetoothEnabled()) {
            BleConnector.getInstance().startScan(id);
        } else {
            pendingDeviceId = id;
            BleConnector.getInstance().requestEnable(this, 111);
        }
    }

    // 页面销毁后断开连接时不再重连
    private boolean destroyed;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(NotifyMessage notifyMessage) {
        switch (notifyMessage.getMsg()) {
            case "DISCONNECT":
                if (!destroyed) {
                    BleConnector.getInstance().reconnect();
                }
                break;
            case "RE_BIND_SUCCESS":
                webView.loadUrl("javascript:reconnectSuccess()");
                Logger.e("MainWeb", "重连成功");
                break;
            case "BIND_SUCCESS":
                Logger.e("MainWeb", "绑定成功");
                webView.loadUrl("javascript:bindSuccess()");
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public String isBleConnect() {
        Logger.e("MainWeb", "isBleConnect   :" + BleConnector.getInstance().ready);
        return BleConnector.getInstance().ready ? "1" : "0";
    }

    @JavascriptInterface
    public void onLoginSuccessWithUseridAndToken(String userId, String token) {
        Logger.e("MainWeb", userId);
        AppPreferences.getInstance().setUserId(userId);
        AppPreferences.getInstance().setToken(token);
    }

    @JavascriptInterface
    public void loadCard() {
        Logger.e("MainWeb", "loadCard");
        startActivity(new Intent(this, BusActivity.class));
    }

    @JavascriptInterface
    public void openBindPage() {
        Logger.e("MainWeb", "openBindPage");
        startActivity(new Intent(this, SearchDeviceActivity.class));
    }

    @JavascriptInterface
    public void openDetectionPage(String id, String pay_useId) {
        Logger.e("MainWeb", "openDetectionPage " + id);
        Intent intent = new Intent(this, DetectionActivity.class);
        intent.putExtra("id", Integer.parseInt(id));
        intent.putExtra("pay_useId", Integer.parseInt(pay_useId));
        startActivityForResult(intent, REQUEST_DETECTION);
    }

    /**
     * 打开二维码扫描菜单
     */
    @JavascriptInterface
    public void openQRCodePage() {
        Logger.e("MainWeb", "openQRCodePage");
        // Bridge calls arrive off the UI thread, and the dialog must be built on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showScanMenu();
            }
        });
    }

    @JavascriptInterface
    public void openTitleWeb(String url) {
        Logger.e("MainWeb", "openTitleWeb  " + url);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 更新头像
     */
    @JavascriptInterface
    public void updateHeadImage() {
        Logger.e("MainWeb", "updateHeadImage");
        // Shows the choose, take and cancel popup, whose button clicks are handled in onClick.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPopup(buildPopupHeader());
            }
        });
    }


    /**
     * 支付宝支付 和微信支付
     *
     */
    private PayHelper payHelper;
    /**
     * Set only by PayResultData status 4 and cleared whenever a new payment starts; onResume uses
     * it to decide whether to verify the payment.
     */
    private boolean payPending = false;

    @JavascriptInterface
    public void startPayAndType(int type, int productId, int order) {
        Logger.e("MainWeb", "startPay" + type);
        payHelper = new PayHelper(this);
        switch (type) {
            case 1:
                payPending = false;
                payHelper.payAlipay(productId + "", order + "", this);
                break;
            case 2:
                payPending = false;
                payHelper.payWeChat(productId + "", order + "");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Verifies at most once per pending payment: setPaying(true) stops later resumes from
        // verifying again. For example, status 4 arrives, the user returns to the app, and
        // onResume calls verifyPayment once.
        if (payHelper != null && !payHelper.isPaying() && payPending) {
            payHelper.verifyPayment();
            payHelper.setPaying(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before BleConnector.reset(), so a DISCONNECT message delivered during or after
        // teardown does not start a reconnect.
        destroyed = true;
        locationClient.stopLocation();
        locationClient.onDestroy();
        PLCState.getInstance().clear();
        BleConnector.getInstance().reset();
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(PayResultData msg) {
        switch (msg.getStatus()) {
            case 0:
                webView.loadUrl("javascript:reviceData('" + payHelper.getOutTradeNo() + "',1)");
                break;
            case 1:
                webView.loadUrl("javascript:reviceData('" + payHelper.getOutTradeNo() + "',2)");
                break;
            case 2:
                payHelper.verifyPayment();
                break;
            case 5:
                if (payHelper != null && !payHelper.isPaying()) {
                    payHelper.verifyPayment();
                    payHelper.setPaying(true);
                }
                break;
            case 4:
                payPending = true;
                break;
        }
    }

    /**
     * 检测app版本更新,
     * 之后加载引导页、登录页或主页
     */
    private void checkUpdateAndLoadPage() {
        // If the request fails, the bundled index page is loaded and the remote page selection
        // below is skipped.
        HttpApi.getAppNewest("android", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                webView.loadUrl("file:///android_asset/html/index.html");
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("MainWeb", response);
                // The server returns version numbers as strings, and Integer.parseInt turns them
                // into numbers before comparing.
                AppDataInfo appDataInfo = new Gson().fromJson(response, AppDataInfo.class);
                // The version checks run only when success is 0, but a page is loaded below
                // whatever the success value is.
                if (appDataInfo.getSuccess() == 0) {
                    //app新版本
                    if (AppUtils.getVersionCode(MainWebActivity.this) < Integer.parseInt(appDataInfo.getData().getB_version_app())) {
                        //提示更新
                        DialogUtils.showUpdateDialog(MainWebActivity.this, appDataInfo.getData().getB_type(), appDataInfo.getData().getB_url());
                    }
                    // H5新版本,清除缓存
                    if (Integer.parseInt(appDataInfo.getData().getB_version_h5()) > AppPreferences.getInstance().getH5Version()) {
                        AppPreferences.getInstance().setH5Version(Integer.parseInt(appDataInfo.getData().getB_version_h5()));
                        clearWebCache();
                    }
                }
                String url;
                // The first-launch flag is cleared before the guide loads, so the guide is shown
                // only once. The separator passed to appendRandomQuery is "?" for URLs without a
                // query string and "&" for the home URL, which already has one.
                if (AppPreferences.getInstance().isFirstLaunch()) {
                    AppPreferences.getInstance().setFirstLaunch(false);
                    //加载引导页
                    url = "https://api.healthapp.example/app/common/html/guide.html" + RandomUrl.appendRandomQuery("?");
                } else {
                    //加载登录页
                    if (TextUtils.isEmpty(AppPreferences.getInstance().getUserId())) {
                        url = "https://api.healthapp.example/app/login/html/login.html" + RandomUrl.appendRandomQuery("?");
                    } else {
                        //加载主页
                        url = "https://api.healthapp.example/app/index/html/index.html?userid=" + AppPreferences.getInstance().getUserId()
                                + "&token=" + AppPreferences.getInstance().getToken()
                                + RandomUrl.appendRandomQuery("&");
                    }
                }
                webView.loadUrl(url);

            }
        });
    }

    public void clearWebCache() {
        // CookieSyncManager.createInstance must run before getInstance, which otherwise throws.
        // Passing true to clearCache also removes cached files on disk.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.clearCache(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pop_cancel:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.bt_pop_choose:
                openSystemGallery();
                break;
            case R.id.bt_pop_take:
                openCamera();
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are kept, so a failed update leaves the last good fix in
        // lastLocation.
        if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
            Logger.e("MainWeb", "高德定位" + ":  " + aMapLocation.getLatitude() + "  " + aMapLocation.getLongitude());
            lastLocation = aMapLocation;
        }
    }

    private String getLocationString() {
        // Longitude comes first. With longitude 116.4 and latitude 39.9 the result is
        // "116.4,39.9". With no fix yet, the user is asked to allow location and an empty string
        // is returned.
        String s = "";
        if (lastLocation == null) {
            ToastUtil.show(this, "请允许定位！");
        } else {
            s = lastLocation.getLongitude() + "," + lastLocation.getLatitude();
        }
        return s;
    }

    /**
     * onActivityResult dispatches on these codes together with 111, 222 and REQUEST_DETECTION, so
     * every code must stay distinct; any other code is passed to the share SDK.
     */
    private static final int REQUEST_PICK_IMAGE = 0x01;//选择相册返回
    private static final int REQUEST_TAKE_PHOTO = 0x02;//相机返回
    private static final int REQUEST_CROP = 0x03;//图片裁剪
    private static int galleryRequestCode = 0x33c;


    private View buildPopupHeader() {
        // Inflated without a parent, because the view becomes a PopupWindow's content. This
        // activity handles the button clicks.
        View view = getLayoutInflater().inflate(R.layout.pop_header_choose, null);
        TextView btnChoose = (TextView) view.findViewById(R.id.bt_pop_choose);
        TextView btnCancel = (TextView) view.findViewById(R.id.bt_pop_cancel);
        TextView btnTake = (TextView) view.findViewById(R.id.bt_pop_take);
        btnChoose.setOnClickListener(this);
        btnTake.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    private PopupWindow popupWindow;

    private void showPopup(View view) {
        // A new window is created on each call and replaces the field, so onClick and uploadImage
        // can dismiss only the most recent popup. The background has alpha 0xb0, so it is
        // semi-transparent black. Focusable plus a background lets the popup take key events and
        // outside touches.
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        ColorDrawable background = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * h5保存图片功能使用
     * @param url
     */
    @JavascriptInterface
    public void saveImage(String url) {
        try {
            Bitmap bitmap = Glide.with(MainWebActivity.this)
                    .load(url).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The timestamp in the name, as in "card" plus the current milliseconds plus ".jpeg",
            // gives each saved image a new file in the external storage root.
            String cardPicName = "card" + System.currentTimeMillis() + ".jpeg";
            File fileCard = new File(Environment.getExternalStorageDirectory(), cardPicName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileCard);
                fos.write(baos.toByteArray());
                // The file is added to the media store and announced to the media scanner, so the
                // image shows up in the gallery.
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        fileCard.getAbsolutePath(), cardPicName, null);
                getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileCard)));
                // The page is told the result on the UI thread, because this method runs on the
                // bridge thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:saveImageSuccess()");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:saveImageErr()");
                    }
                });
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:saveImageErr()");
                }
            });
        }
    }

    /**
     * 保存裁剪后的图片并上传头像
     *
     * @param bitmap
     */
    private void uploadImage(Bitmap bitmap) {
        // Quality 100 keeps the JPEG at full quality. The file has a fixed name, so each upload
        // overwrites the previous one.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        File file = new File(Environment.getExternalStorageDirectory(), "upload_image.jpeg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the method returns before uploading and the page is not told.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //upload
        HttpApi.uploadHeadPortrait(file, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("MainWeb", response);
                NormalNetData normalNetData = new Gson().fromJson(response, NormalNetData.class);
                if (normalNetData.getSuccess() == 0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    webView.loadUrl("javascript:uploadSuccess()");
                }
            }
        });
    }

    /**
     * Set by openCamera before the camera starts and read when REQUEST_TAKE_PHOTO returns.
     */
    public Uri cameraImageUri;
    /**
     * Set by cropImage before the crop starts and read by loadCroppedImage.
     */
    private Uri croppedImageUri;

    protected void loadCroppedImage() {
        // try-with-resources closes the stream even when decoding fails. A null bitmap, meaning
        // the file could not be decoded, uploads nothing.
        try (InputStream in = getContentResolver().openInputStream(croppedImageUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // The bitmap is shrunk through BitmapUtils.compressToSize with 60.0 before it is
                // uploaded.
                bitmap = BitmapUtils.compressToSize(bitmap, 60.0);
                uploadImage(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openSystemGallery() {
        // ACTION_PICK restricted to external-storage images; the chosen Uri comes back with
        // REQUEST_PICK_IMAGE.
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");//选择图片
        startActivityForResult(i, REQUEST_PICK_IMAGE);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动系统相机

        // The camera writes the photo to this fixed file in the external storage root, replacing
        // the previous one.
        cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_image.jpeg"));//传递路径

        if (cameraImageUri == null) {
            Logger.w("MainWeb", "The uri is not exist.");
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    protected void cropImage(Uri uri) {
        // Only a warning is logged; the crop intent is still sent with the given Uri.
        if (uri == null) {
            Logger.w("MainWeb", "The uri is not exist.");
        }

        // Sends the system crop action, cropping to a 1:1 square scaled to 150 by 150 pixels and
        // written as JPEG to temp_small.jpeg, which is read back after REQUEST_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        croppedImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_small.jpeg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient;
    private AMapLocation lastLocation;

    private void startLocation() {
        // The listener is this activity, so fixes arrive in onLocationChanged. An interval of
        // 10000 ms requests a fix every 10 seconds in high-accuracy mode until onDestroy stops the
        // client.
        locationOption = null;
        // 初始化定位
        locationClient = new AMapLocationClient(this);
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(10000);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    private void showScanMenu() {
        // Two entries: the camera entry opens the scanner with code 222, and the album entry opens
        // a content picker with galleryRequestCode. Both results end in handleScanResult.
        new ActionSheetDialog(this)
                .builder()
                .setTitleShow(true)
                .setCancelable(true)
                .addSheetItem("相机扫一扫", ActionSheetDialog.ItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                startScanner();
                            }
                        })
                .addSheetItem("相册识别", ActionSheetDialog.ItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                openContentPicker();
                            }
                        })
                .show();
    }

    private void startScanner() {
        // CaptureActivity returns its result in extras that onActivityResult reads under code 222.
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 222);
    }

    private void openContentPicker() {
        // GET_CONTENT with CATEGORY_OPENABLE returns a Uri that getContentResolver can open as a
        // stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * 解析二维码图片,返回结果在回调中返回
     *
     * @param bitmap   被解析的图片
     * @param callback 解析结果回调
     */
    public static void scanQrCode(final Bitmap bitmap, CodeUtils.AnalyzeCallback callback) {
        // Decodes synchronously on the calling thread, so the callback runs before this method
        // returns. The hints limit decoding to one-dimensional and QR formats. A null callback is
        // accepted and simply skipped.
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);
        Vector decodeFormats = new Vector<>();
        // The vector was just created and is empty, so both format sets are always added.
        if (decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader.setHints(hints);
        // Any decoding exception, including finding no code in the image, leaves rawResult null,
        // and onAnalyzeFailed is called.
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rawResult != null) {
            String result = rawResult.getText();
            if (callback != null) {
                callback.onAnalyzeSuccess(bitmap, result);
            }
        } else {
            if (callback != null) {
                callback.onAnalyzeFailed();
            }
        }
    }

    /**
     * An inner class, so it can reach webView. On every connectivity broadcast with no active or
     * available network it loads the bundled index page; regaining the network does not reload the
     * remote page.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                webView.loadUrl("file:///android_asset/html/index.html");
            }
        }
    }
}
