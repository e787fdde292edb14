/*
 * Collects a refund note and submits it to the server. A click on the add button runs addRefund,
 * which rejects empty text with a toast and otherwise sends the note through HttpApi.refund. The
 * response is parsed as NormalNetData: a success code of 0 closes the screen, and any other code
 * shows the server's message and keeps the typed note for another try.
 */
package com.tormedex.ezuotang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.ToastUtil;

import okhttp3.Call;

public class RefundActivity extends SimpleActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.bt_refund_add)
    private Button btAdd;

    @ViewInject(viewId = R.id.et_refund_memo)
    private EditText etMemo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_refund);
        setupTitleBar();
        btAdd.setOnClickListener(this);
    }

    /**
     * The back arrow on the left simply finishes this activity.
     */
    private void setupTitleBar() {
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMidTitle(-1, "退款申请", null);

    }

    private void addRefund() {
        String memo = etMemo.getText().toString();
        // TextUtils.isEmpty treats only a zero-length note as empty, so a note made of spaces is
        // still sent.
        if (TextUtils.isEmpty(memo)){
            ToastUtil.show(this,"内容不能为空");
            return;
        }
        HttpApi.refund(memo, new LoadingCallback(this){
            @Override
            public void onSuccess(String result, int id) {
                NormalNetData data = new Gson().fromJson(result,NormalNetData.class);
                if (data.getSuccess()==0){
                    finish();
                }else {
                    ToastUtil.show(RefundActivity.this,data.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The same listener could be attached to other views, so the id is checked before
        // submitting.
        if (view.getId()==R.id.bt_refund_add) {
            addRefund();
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }
}
