/*
 * Shows the user's wallet: balance, trade records, a recharge link and a deposit refund button
 * whose label follows the server's refund state. initData fills the balance from the cached
 * current user, binds the record list and fetches records once. onResume refetches user info to
 * refresh the balance and, for users whose device-manager flag is 0, asks the server for the
 * refund status. That status is stored in refundStatus and rendered by updateRefundStatusView,
 * which decides whether tapping the button opens RefundActivity.
 */
package com.tormedex.ezuotang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.adapter.TradeRecordAdapter;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.callback.UserInfoCallback;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.mode.TradeRecordData;
import com.tormedex.ezuotang.mode.User;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class WalletActivity extends SimpleActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.tv_wallet_balance)
    private TextView tvBalance;

    @ViewInject(viewId = R.id.tv_wallet_recharge)
    private TextView tvRecharge;

    @ViewInject(viewId = R.id.tv_wallet_refund)
    private TextView tvRefund;

    @ViewInject(viewId = R.id.rv_wallet_record)
    private RecyclerView rvRecord;
    private TradeRecordAdapter tradeRecordAdapter;
    /**
     * Shared with TradeRecordAdapter; it is cleared and refilled in place so the adapter sees new
     * records after notifyDataSetChanged.
     */
    private ArrayList<TradeRecordData.RecordData> data = new ArrayList<>();

    /**
     * Starts at 4, the only state in which the refund button stays clickable, until the server's
     * answer replaces it.
     */
    private int refundStatus = 4;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_wallet);
        initTitleBar();
        // Concatenating with an empty string turns the balance into text; this cached value shows
        // until refreshBalance replies.
        tvBalance.setText(""+ EApplication.getInstance().getCurrentUser().getB_edou());
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this,PayActivity.class));
            }
        });

        initRecordList();
        loadTradeRecords();
        tvRefund.setOnClickListener(this);

    }

    private void initRecordList() {
        tradeRecordAdapter = new TradeRecordAdapter(this, data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvRecord.setLayoutManager(layoutManager);
        rvRecord.setAdapter(tradeRecordAdapter);
    }

    private void initTitleBar() {
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMidTitle(-1, "我的钱包", null);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBalance();
        // Refund status is fetched only when the device-manager flag is 0; otherwise the refund
        // button keeps the listener set in initData and is not relabelled.
        if (EApplication.getInstance().getCurrentUser().getB_is_devicemanager()==0){
            loadRefundStatus();
        }
    }

    private void refreshBalance() {
        HttpApi.getUserInfo(new UserInfoCallback(this) {
            @Override
            public void onUserLoaded(User user) {
                // Reads the balance back from the application's current user rather than from the
                // passed user object.
                tvBalance.setText(""+ EApplication.getInstance().getCurrentUser().getB_edou());
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void loadTradeRecords() {
        // Called with the fixed arguments 1 and 25, once per screen rather than on each resume;
        // errors are only logged and the list stays as it was.
        HttpApi.getTradeRecord(1, 25, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e("devuser",e.toString());
            }
            @Override
            public void onResponse(String response, int id) {
                parseRecords(response,id);
            }
            public void parseRecords(String result, int id) {
                Logger.e("devuser",result);
                TradeRecordData tradeRecordData = new Gson().fromJson(result,TradeRecordData.class);
                // Records are replaced only when success is 0; any other code leaves the old list
                // on screen.
                if (tradeRecordData.getSuccess()==0){
                    data.clear();
                    data.addAll(tradeRecordData.getData());
                    tradeRecordAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.tv_wallet_refund){
            startActivity(new Intent(this,RefundActivity.class));
        }
    }

    private void loadRefundStatus(){
        HttpApi.getRefundInfo(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                parseRefundStatus(response,id);
            }

            public void parseRefundStatus(String result, int id) {
                NormalNetData data = new Gson().fromJson(result,NormalNetData.class);
                // The response's success field is used directly as the refund state, so its value
                // picks the label below.
                refundStatus = data.getSuccess();
                updateRefundStatusView();
            }
        });
    }

    private void updateRefundStatusView(){
        // The listener is removed first and only case 4 attaches it again, so under review,
        // rejected, approved and refunded states are read-only labels; a value outside 0 to 4
        // leaves the previous text with no listener.
        tvRefund.setVisibility(View.VISIBLE);
        tvRefund.setOnClickListener(null);
        switch (refundStatus){
            case 0:
                tvRefund.setText("审核中");
                break;
            case 1:
                tvRefund.setText("审核未通过");
                break;
            case 2:
                tvRefund.setText("审核已通过");
                break;
            case 3:
                tvRefund.setText("财务已退款");
                break;
            case 4:
                tvRefund.setText("押金退款");
                tvRefund.setOnClickListener(this);
                break;
        }
    }
}
