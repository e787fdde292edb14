/*
 * Lets the user pick a top-up amount and a payment channel, then starts the payment and follows
 * its outcome. initData asks HttpApi for the goods list and builds one coloured card per item.
 * Those cards fill a ViewPager whose current page sets selectedIndex. onClick reads selectedIndex
 * and the Alipay/WeChat toggle to start PayHelper. Results come back as PayResultData events on
 * the main thread. The payInProgress flag, set by one of those events, lets onResume run a single
 * verifyPayment when the user comes back from the payment app.
 */
package com.tormedex.ezuotang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.mode.BalanceGoodsData;
import com.tormedex.ezuotang.mode.BalanceGoodsDataInfo;
import com.tormedex.ezuotang.mode.PayResultData;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.ezuotang.utils.PayHelper;
import com.tormedex.ezuotang.utils.LoginRouter;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.DensityUtils;
import com.tormedex.framelibrary.util.ToastUtil;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PayActivity extends SimpleActivity implements View.OnClickListener {


    @ViewInject(viewId = R.id.vp_pay)
    private ViewPager viewPager;
    @ViewInject(viewId = R.id.fl_pay)
    private FrameLayout payTouchLayer;
    /**
     * Stays null until a successful goods response arrives, so the pager has no adapter before
     * then.
     */
    private PayAmountPagerAdapter amountAdapter;
    @ViewInject(viewId = R.id.tv_pay_start)
    private TextView startButton;
    @ViewInject(viewId = R.id.tv_pay_pay_gz)
    private TextView payGuideText;
    @ViewInject(viewId = R.id.iv_pay_wechat_select)
    private ImageView wechatCheck;
    @ViewInject(viewId = R.id.iv_pay_alipay_select)
    private ImageView alipayCheck;
    private PayHelper payHelper;

    /**
     * goodsList and amountViews are parallel: the card at index i shows goodsList item i, and a
     * pager position indexes both lists.
     */
    private List<BalanceGoodsData> goodsList = new ArrayList<>();
    private List<View> amountViews = new ArrayList<>();
    /**
     * Stays -1 until the goods load, then becomes 0 and follows onPageSelected; onClick reads it
     * only when goodsList is non-empty.
     */
    private int selectedIndex = -1;
    /**
     * Cleared at the start of every payment attempt and set only by a status 4 event, so onResume
     * verifies only for an attempt that reached that state.
     */
    private boolean payInProgress = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_pay);
        // Needed so PayResultData events posted by the payment flow reach onDataSynEvent.
        registerEventBus();

        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMidTitle(-1, "充值", null);
        startButton.setOnClickListener(this);
        payGuideText.setOnClickListener(this);
        // Alipay is the default channel; the two toggle branches in onClick keep exactly one of
        // the two icons selected.
        alipayCheck.setSelected(true);
        alipayCheck.setOnClickListener(this);
        wechatCheck.setOnClickListener(this);
        // Forward touches on the surrounding layer to the pager so the side cards can be swiped too
        payTouchLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPager.dispatchTouchEvent(event);
                // Returning true consumes ACTION_DOWN, which is required for the layer to keep
                // receiving the move and up events that the pager needs to complete a swipe.
                return true;
            }
        });
        HttpApi.balanceGoods(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(PayActivity.this, "网络错误，请检查网络");
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("liusheng", response);
                BalanceGoodsDataInfo dataInfo = new Gson().fromJson(response, BalanceGoodsDataInfo.class);
                // Only success code 0 rebuilds the cards; any other code leaves the lists and
                // pager untouched, with no message to the user.
                if (dataInfo.getSuccess() == 0) {
                    goodsList.clear();
                    goodsList.addAll(dataInfo.getData());
                    amountViews.clear();
                    for (BalanceGoodsData goods : goodsList) {
                        View view = getLayoutInflater().inflate(R.layout.card_pay_amount, null);
                        GradientDrawable background = new GradientDrawable();
                        background.setCornerRadius(DensityUtils.dp2px(10.0F, PayActivity.this));
                        // An empty or missing b_color falls back to the default teal, so a goods
                        // item with b_color null still gets a visible card.
                        if (!TextUtils.isEmpty(goods.getB_color())) {
                            background.setColor(Color.parseColor(goods.getB_color()));
                        } else {
                            background.setColor(Color.parseColor("#26afa6"));
                        }
                        view.setBackground(background);
                        ((TextView) view.findViewById(R.id.tv_card_pay_name)).setText(goods.getB_name());
                        amountViews.add(view);
                    }
                    // setAdapter shows page 0 without firing onPageSelected, so the index is reset
                    // here to match the visible card.
                    selectedIndex = 0;
                    amountAdapter = new PayAmountPagerAdapter();
                    viewPager.setAdapter(amountAdapter);
                    viewPager.setPageMargin((int) DensityUtils.dp2px(20.0F, PayActivity.this));
                    viewPager.setPageTransformer(false, new ScaleInTransformer());
                    // The limit equals the card count, so every card stays attached and the side
                    // cards scaled by ScaleInTransformer stay visible while swiping.
                    viewPager.setOffscreenPageLimit(amountAdapter.getCount());
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            selectedIndex = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                }
            }
        });
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pay_alipay_select:
                alipayCheck.setSelected(true);
                wechatCheck.setSelected(false);
                break;
            case R.id.iv_pay_wechat_select:
                alipayCheck.setSelected(false);
                wechatCheck.setSelected(true);
                break;
            case R.id.tv_pay_start:
                // With no goods loaded the button does nothing, which also keeps selectedIndex -1
                // from being used.
                if (goodsList.size() > 0) {
                    // The id is sent as a string built by concatenation, so id 12 becomes "12".
                    int chargeId = goodsList.get(selectedIndex).getB_id();
                    payHelper = new PayHelper(PayActivity.this);
                    if (alipayCheck.isSelected()) {
                        Logger.e("liusheng", "ali");
                        // Reset before each new attempt so a status 4 left over from an earlier
                        // attempt cannot trigger verification on the next resume.
                        payInProgress = false;
                        payHelper.payAlipay(chargeId + "", "2", this);
                    } else {
                        payInProgress = false;
                        Logger.e("liusheng", "wx" + chargeId+"    "+selectedIndex);
                        payHelper.payWeChat(chargeId + "", "2");
                    }
                }
                break;

            case R.id.tv_pay_pay_gz:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "充值规则");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the prebuilt views in amountViews rather than inflating on demand; each page object
     * is the card view itself.
     */
    public class PayAmountPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return amountViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so destroyItem must have removed a card before it
            // can be added again here.
            container.addView(amountViews.get(position));
            return amountViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(amountViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the card view itself as
            // the page key.
            return view == object;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(PayResultData data) {
        // Status 0 hands off to LoginRouter, 1 shows a failure toast, and 2 verifies directly.
        // Status 4 only arms onResume, and 5 verifies unless PayHelper already reports a
        // verification running.
        switch (data.getStatus()) {
            case 0:
                LoginRouter.routeByServerCode(this);
                break;
            case 1:
                ToastUtil.show(PayActivity.this, "充值失败");
                break;
            case 2:
                payHelper.verifyPayment();
                break;
            case 4:
                payInProgress = true;
                break;
            case 5:
                if (payHelper != null && !payHelper.isPaying()) {
                    payHelper.verifyPayment();
                    // Marking the helper as paying blocks a second verify from a repeated status 5
                    // or from onResume for the same attempt.
                    payHelper.setPaying(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three conditions must hold: an attempt was started, status 4 arrived, and no
        // verification is running yet. After this the helper is marked paying, so later resumes
        // skip it.
        if (payHelper != null && !payHelper.isPaying() && payInProgress) {
            payHelper.verifyPayment();
            payHelper.setPaying(true);
        }
    }
}
