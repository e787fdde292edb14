/*
 * Starts WeChat Pay and Alipay payments and confirms them with the server. Each pay method asks
 * the server for a prepared order, stores its out_trade_no, resets retryCount and hands the order
 * to the payment SDK. verifyPayment later sends the stored out_trade_no to payverify and publishes
 * the outcome as a PayResultData on EventBus. Because outTradeNo and retryCount are instance
 * fields, verification always refers to the latest order started through the same PayHelper.
 */
package com.tormedex.ezuotang.utils;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.mode.AlipayData;
import com.tormedex.ezuotang.mode.AlipayDataInfo;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.mode.PayResultData;
import com.tormedex.ezuotang.mode.WeChatPreDataInfo;
import com.tormedex.ezuotang.mode.WeChatPrePayData;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * 支付宝&微信支付
 */
public class PayHelper {
    /**
     * Set from the server's prepay answer and null until a pay call succeeds; verifyPayment sends
     * whatever value it holds.
     */
    private String outTradeNo;
    /**
     * Counts verifyPayment calls since the last successful order; both pay methods reset it to 0.
     */
    private int retryCount;
    /**
     * Only stored here; callers set and read it.
     */
    private boolean paying;
    private Context context;

    public PayHelper(Context context) {
        this.context = context;
    }

    public boolean isPaying() {
        return paying;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void payWeChat(String goodsId, String payType) {
        HttpApi.postFormBuilder("https://api.service.example/app/wechatPrePay")
                .addParams("gd_id", goodsId).addParams("gd_type", payType)
                .build().execute(new LoadingCallback(context) {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                Logger.e("AppLog", e.toString() + "");
            }

            @Override
            public void onSuccess(String response, int id) {
                WeChatPreDataInfo dataInfo;
                dataInfo = new Gson().fromJson(response, WeChatPreDataInfo.class);
                // A success value of 0 means the order was prepared; any other value shows the
                // server's msg in a toast and sends nothing to WeChat.
                if (dataInfo.getSuccess() == 0) {
                    WeChatPrePayData data = dataInfo.getData();
                    outTradeNo = data.getOut_trade_no();
                    retryCount = 0;
                    sendWeChatRequest(data);
                } else {
                    ToastUtil.show(context, "支付失败:" + dataInfo.getMsg());
                }
            }
        });
    }

    private void sendWeChatRequest(WeChatPrePayData data) {
        PayReq request = new PayReq();
        request.appId = data.getAppid();
        request.partnerId = data.getPartnerid();
        request.prepayId = data.getPrepayid();
        // The WeChat SDK's fixed package value for app payments; every other field is copied from
        // the server's signed prepay data.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = data.getNoncestr();
        request.timeStamp = data.getTimestamp();
        request.sign = data.getSign();
        // sendReq only hands the request to WeChat, so this method never sees a payment result.
        EApplication.getInstance().getWxApi().sendReq(request);
    }

    public void payAlipay(String goodsId, String payType, final Activity activity) {
        Logger.e("AppLog", "   " + goodsId);
        HttpApi.postFormBuilder("https://api.service.example/app/alipay").addParams("gd_id", goodsId)
                .addParams("gd_type", payType).build().execute( new LoadingCallback(context) {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                Logger.e("AppLog",e.toString());
            }

            @Override
            public void onSuccess(String response, int id) {
                Logger.e("AppLog", response);
                AlipayDataInfo info = new Gson().fromJson
                        (response, AlipayDataInfo.class);
                // A null parse result shows nothing, while a non-zero success value shows the
                // server's msg.
                if (info != null && info.getSuccess() == 0) {
                    AlipayData data = info.getData();
                    outTradeNo = data.getOut_trade_no();
                    retryCount = 0;
                    runAlipaySdk(data, activity);
                } else if (info != null) {
                    ToastUtil.show(context, "支付失败:" + info.getMsg());
                }
            }
        });
    }

    private void runAlipaySdk(AlipayData data, final Activity activity) {
        final String orderInfo = data.getOrderStr();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // instead of the caller's.
                PayTask alipay = new PayTask(activity);
                alipay.payV2(orderInfo, true);
                PayResultData postData = new PayResultData();
                // Status 5 is posted whatever payV2 returned, because its result map is not read;
                // the real outcome has to come from verifyPayment.
                postData.setStatus(5);
                EventBus.getDefault().post(postData);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void verifyPayment() {
        retryCount += 1;
        // Example: after a pay call resets the count to 0, the first and second calls send a
        // request and the third returns without posting any event.
        if (retryCount > 2) {
            //只确认2次
            return;
        }
        Logger.e("AppLog", "  " + outTradeNo);
        HttpApi.postFormBuilder("https://api.service.example/app/payverify")
                .addParams("out_trade_no", outTradeNo)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e("AppLog", e.toString());
                PayResultData postData = new PayResultData();
                // A network failure is reported as status 2; a server answer instead posts its own
                // success value as the status.
                postData.setStatus(2);
                EventBus.getDefault().post(postData);
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("AppLog", response);
                NormalNetData data = new Gson().fromJson
                        (response, NormalNetData.class);
                PayResultData postData = new PayResultData();
                postData.setStatus(data.getSuccess());
                EventBus.getDefault().post(postData);
            }
        });
    }
}
