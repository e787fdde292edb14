/*
 * Receives WeChat SDK callbacks for this app: it shows a result layout and hands its launch intent
 * to an IWXAPI built with the app's WeChat id, and the SDK then calls onResp or onReq. A pay
 * response is posted on the default EventBus as a PayResultData with status 4, and the activity
 * finishes after any response.
 */
package com.tormedex.ezuotang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.mode.PayResultData;
import com.tormedex.framelibrary.util.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_pay_result);

        api = WXAPIFactory.createWXAPI(this, EApplication.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity is reused for a later callback, the new intent replaces the stored one
        // and goes to the same api, so onResp runs again.
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onResp(BaseResp baseResp) {
        Logger.e("zhangsan", "微信回调 " + baseResp.getType() + "   " + baseResp.errCode);
        // Status 4 is posted for every pay response, whatever errCode holds; other response types
        // post nothing.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResultData result = new PayResultData();
            result.setStatus(4);
            EventBus.getDefault().post(result);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }
}
