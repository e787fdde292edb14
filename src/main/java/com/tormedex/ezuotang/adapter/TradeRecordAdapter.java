package com.tormedex.ezuotang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.mode.TradeRecordData;

import java.util.List;

/**
 * Lists wallet trade records, one row per RecordData. Each row shows the record type, a signed
 * amount, the creation time and the payment channel. The amount that is shown depends on b_type,
 * and the channel text depends on b_channel. The adapter shows the list it was given and does not
 * copy it.
 */
public class TradeRecordAdapter extends RecyclerView.Adapter<TradeRecordAdapter.TradeRecordViewHolder> {
    private Context context;
    private List<TradeRecordData.RecordData> records;

    public TradeRecordAdapter(Context context, List<TradeRecordData.RecordData> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public TradeRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wallet_record_rv_item,parent,false);
        return new TradeRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TradeRecordViewHolder holder, int position) {
        // Types 1 to 4 each set both the type label and the fee; other values set neither, so
        // those text views keep whatever they already hold.
        int b_type = records.get(position).getB_type();
        if (b_type == 2) {
            holder.typeText.setText("e豆购买");
            // Purchases show the plain count with a plus sign.
            holder.feeText.setText("+" + records.get(position).getB_count());
        } else if (b_type == 1) {
            holder.typeText.setText("押金充值");
            // Deposits divide the stored count by 100 before display, unlike every other type.
            holder.feeText.setText("+" + records.get(position).getB_count()/100);
        } else if (b_type == 3) {
            holder.typeText.setText("e豆消费");
            // Spending deducts the bought and the given beans together, so a b_count of 10 and a
            // b_count_give of 2 show as minus 12.
            holder.feeText.setText("-" + (records.get(position).getB_count()+records.get(position).getB_count_give()));
        }else if(b_type == 4){
                holder.typeText.setText("e豆赠送");
                // Gifts show only the given part, b_count_give, with a plus sign.
                holder.feeText.setText("+" + records.get(position).getB_count_give());
        }
        // The creation time is shown exactly as the record holds it, with no formatting.
        holder.createTimeText.setText(records.get(position).getB_createtime());

        // The constant is compared first, so a null channel matches nothing. Unknown channels show
        // no channel.
        String b_channel = records.get(position).getB_channel();
        if ("alipay".equals(b_channel)) {
            holder.channelText.setText("支付宝");
        } else if ("weixin".equals(b_channel)) {
            holder.channelText.setText("微信");
        } else if ("余额".equals(b_channel)) {
            holder.channelText.setText("钱包支付");
        } else {
            // The channel is cleared rather than left alone, so a recycled row does not keep the
            // previous record's channel.
            holder.channelText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class TradeRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView channelText;
        private TextView createTimeText;
        private TextView typeText;
        private TextView feeText;

        public TradeRecordViewHolder(View view) {
            super(view);
            channelText = ((TextView) view.findViewById(R.id.tv_adapter_channel));
            createTimeText = ((TextView) view.findViewById(R.id.tv_adapter_createtime));
            typeText = ((TextView) view.findViewById(R.id.tv_adapter_type));
            feeText = ((TextView) view.findViewById(R.id.tv_adapter_fee));
        }
    }

}
