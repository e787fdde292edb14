/*
 * Lets the user pay a deposit for a server-defined good by Alipay or WeChat. At start it loads the
 * good's id, price and description, which fill the screen and supply goodId for the payment call.
 * The start button creates a new PayHelper for the selected method. Payment outcomes arrive as
 * PayResultData events on the main thread, and onResume also checks the payment once an event has
 * set waitingForPay. Status 5 and onResume both skip when the helper's paying flag is already set,
 * and set it after starting verification.
 */
package com.tormedex.ezuotang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.mode.DepositGoodDataInfo;
import com.tormedex.ezuotang.mode.PayResultData;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.ezuotang.utils.LoginRouter;
import com.tormedex.ezuotang.utils.PayHelper;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 缴纳押金的界面
 */

public class DepositActivity extends SimpleActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.rl_rent_way_deposit)
    private RelativeLayout depositLayout;
    @ViewInject(viewId = R.id.rl_rent_way_alipay)
    private RelativeLayout alipayLayout;
    @ViewInject(viewId = R.id.rl_rent_way_wechat)
    private RelativeLayout wechatLayout;
    @ViewInject(viewId = R.id.iv_rent_way_alipay_select)
    private ImageView alipaySelectIcon;
    @ViewInject(viewId = R.id.iv_rent_way_wechat_select)
    private ImageView wechatSelectIcon;
    @ViewInject(viewId = R.id.tv_rent_way_money)
    private TextView moneyText;
    @ViewInject(viewId = R.id.tv_rent_way_deposit)
    private TextView depositText;
    @ViewInject(viewId = R.id.tv_rent_way_start)
    private TextView startButton;

    //付款结果通知的状态
    private boolean waitingForPay;
    //支付帮助类
    private PayHelper paymentHelper;

    //支付宝或微信支付选项
    private int payWay = ALIPAY_TYPE;
    /**
     * Codes for the chosen payment method; payWay holds one of them and the start button branches
     * on it.
     */
    private static final int ALIPAY_TYPE = 2;
    private static final int WECHAT_TYPE = 3;

    //缴纳押金商品id
    private int goodId;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_deposit);

        registerEventBus();

        initViews();

        loadGoodInfo();
    }

    private void initViews()
    {
        setStatusBarColor(R.color.colorTitleBar);

        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setMidTitle(Color.WHITE, "缴纳押金", null);

        startButton.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
        // Only the two select icons change the method; the deposit and Alipay rows also get this
        // listener, but onClick has no case for their ids, so taps on them fall through without
        // effect.
        wechatSelectIcon.setOnClickListener(this);
        alipaySelectIcon.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        // Alipay starts selected, matching payWay's default of ALIPAY_TYPE.
        alipaySelectIcon.setSelected(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_rent_way_wechat_select:
                // The two icons are kept mutually exclusive, in step with payWay.
                wechatSelectIcon.setSelected(true);
                alipaySelectIcon.setSelected(false);
                payWay = WECHAT_TYPE;
                break;
            case R.id.iv_rent_way_alipay_select:
                wechatSelectIcon.setSelected(false);
                alipaySelectIcon.setSelected(true);
                payWay = ALIPAY_TYPE;
                break;
            case R.id.tv_rent_way_start:
                switch (payWay)
                {
                    case ALIPAY_TYPE:
                        // Each attempt starts with waitingForPay cleared and a new helper, so the
                        // paying flag of an earlier attempt does not carry over.
                        waitingForPay = false;
                        paymentHelper = new PayHelper(DepositActivity.this);
                        // goodId stays 0 until the goods response has been applied, so a tap
                        // before then sends "0" as the good id.
                        paymentHelper.payAlipay(goodId + "", "1", this);
                        break;
                    case WECHAT_TYPE:
                        paymentHelper = new PayHelper(DepositActivity.this);
                        paymentHelper.payWeChat(goodId + "", "1");

                        // Cleared after WeChat is launched; only a later status 4 event sets it
                        // again, which lets onResume verify the payment.
                        waitingForPay = false;
                        break;
                }
                break;
        }
    }

    private void loadGoodInfo()
    {
        HttpApi.depositGoods(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e("devuser", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("devuser", "res:  " + response);
                Gson gson = new Gson();
                DepositGoodDataInfo data = gson.fromJson(response, DepositGoodDataInfo.class);

                //解析数据
                if (0 == data.getSuccess() && null != data.getData()) {
                    goodId = data.getData().getB_id();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // The price arrives in hundredths and is shown with two decimals: 9900 becomes
                    // 99.0, which is shown as "99.00元".
                    String price = df.format(data.getData().getB_price() * 1.0f / 100) + "元";
                    moneyText.setText(price);
                    depositText.setText(data.getData().getB_body());
                }
            }
        });
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(PayResultData event) {
        // Only statuses 0, 1, 2, 4 and 5 are acted on; any other status is ignored.
        switch (event.getStatus())
        {
            case 0:
                LoginRouter.routeByServerCode(this);
                break;
            case 1:
                ToastUtil.show(this, "充值失败");
                break;
            case 2:
                paymentHelper.verifyPayment();
                break;
            case 4:
                waitingForPay = true;
                break;
            case 5:
                // This and onResume share the paying flag, so whichever runs first starts
                // verification and the other then skips.
                if (paymentHelper != null && !paymentHelper.isPaying()) {
                    paymentHelper.verifyPayment();
                    paymentHelper.setPaying(true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Verification on resume needs a helper, a status 4 event that set waitingForPay, and no
        // check already in progress. Setting paying afterwards keeps later resumes from starting
        // it again.
        if (paymentHelper != null && !paymentHelper.isPaying() && waitingForPay) {
            paymentHelper.verifyPayment();
            paymentHelper.setPaying(true);
        }
    }
}
