package com.tormedex.ezuotang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.mode.DeviceSearch;

import java.util.List;

/**
 * Shows a list of DeviceSearch entries in a RecyclerView, one row per entry. Each row shows the
 * Bluetooth device name, the BLE name and the RSSI, and a dot when the entry is selected. Row
 * clicks go to an optional listener. The adapter holds the caller's own list, so the caller must
 * call a notify method after changing it.
 */
public class DeviceSearchAdapter extends RecyclerView.Adapter<DeviceSearchAdapter.DeviceViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<DeviceSearch> devices;
    /**
     * May be null; clicks are then ignored.
     */
    private OnDeviceClickListener listener;

    public void setOnDeviceClickListener(OnDeviceClickListener listener){
        this.listener = listener;
    }

    public DeviceSearchAdapter(Context context, List<DeviceSearch> devices) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(inflater.inflate(R.layout.item_recycler_device,parent,false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        // Set on every bind, so each recycled row gets the same background.
        holder.layout.setBackgroundResource(R.drawable.device_bg_selector);
        // Joins the Bluetooth name, BLE name, two spaces and RSSI, so a name "A", BLE name "B" and
        // RSSI -60 show as "AB  -60".
        holder.nameText.setText(devices.get(position).getBluetoothDevice().getName()+devices.get(position).getBle_name()+"  "+devices.get(position).getRssi());
        // Both branches set visibility, because a recycled holder keeps the dot from its previous
        // row and would otherwise show it wrongly.
        if(devices.get(position).isSelected()){
            holder.selectedPoint.setVisibility(View.VISIBLE);
        }else {
            holder.selectedPoint.setVisibility(View.GONE);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the row is clicked, so it can be set after the rows
                // are bound.
                if(listener!=null){
                    listener.onDeviceClick(devices.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size.
        return this.devices.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout layout;
        TextView nameText;
        ImageView selectedPoint;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout_device_item);
            nameText = (TextView) itemView.findViewById(R.id.tv_device_item_name);
            selectedPoint = (ImageView) itemView.findViewById(R.id.iv_device_selected_point);
        }
    }

    public interface OnDeviceClickListener{
        void onDeviceClick(DeviceSearch device);
    }
}
