/*
 * Inflates the customer layout and requests the customer list through HttpApi.getCustomerList with
 * the fixed arguments 1 and 10. Both the response and any error are only logged under "devlog", so
 * nothing appears on screen.
 */
package com.tormedex.ezuotang.activity;

import android.os.Bundle;

import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MyCustomerActivity extends SimpleActivity {
    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_my_customer);
        HttpApi.getCustomerList(1, 10, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e("devlog", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("devlog", response);
            }
        });
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }
}
