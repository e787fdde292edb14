/*
 * Shows a payment confirmation screen with a back arrow and a cancel action, both of which just
 * close it. The confirm button leads on to detection. If another activity started this one for a
 * result, it returns RESULT_PAID and lets that caller continue. Otherwise it opens
 * DetectionActivity itself.
 */
package com.tormedex.ezuotang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormedex.ezuotang.R;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;

public class PayResultActivity extends SimpleActivity {


    @ViewInject(viewId = R.id.tv_pay_result_cost)
    private TextView costText;
    @ViewInject(viewId = R.id.tv_result_confirm)
    private TextView confirmButton;

    private String resultCost;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_pay_result);
        initTitleBar();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetection();
            }
        });
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    private void initTitleBar() {
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMidTitle(-1, "支付确认", null);
        // Cancel does exactly what the back arrow does: it finishes without setting a result, so a
        // caller waiting for a result gets the default canceled code.
        setRightTitle(-1, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void clearCostText() {
        costText.setText("");
    }

    private void openDetection() {
        // Started for a result (by AddInfoActivity): the caller opens the detection itself.
        if (getCallingActivity() != null) {
            setResult(AddInfoActivity.RESULT_PAID);
            finish();
            return;
        }
        // Started normally, so the screen opens detection itself and passes the "new_info" extra
        // on unchanged; if the extra is absent, a null extra is forwarded.
        Intent intent = new Intent(this, DetectionActivity.class);
        intent.putExtra("new_info", getIntent().getSerializableExtra("new_info"));
        startActivity(intent);
        // Finishing after starting detection removes this screen from the back stack, so pressing
        // back in DetectionActivity skips it.
        finish();
    }
}
