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
 * Same device list as DeviceSearchAdapter but with shorter row text. Each row shows the Bluetooth
 * name followed by the first ten characters of the BLE name, with no RSSI, and a dot when
 * selected. Clicks go to the optional listener with the entry at the row's bound position. The
 * caller's list is kept as is, so after changing it the caller must notify the adapter.
 */
public class ShortDeviceSearchAdapter extends RecyclerView.Adapter<ShortDeviceSearchAdapter.DeviceViewHolder> {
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

    public ShortDeviceSearchAdapter(Context context, List<DeviceSearch> devices) {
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
        // The text is the Bluetooth name plus substring(0,10) of the BLE name, so the BLE name
        // must have at least ten characters; "ABCDEFGHIJKL" shows as "ABCDEFGHIJ" after the name.
        holder.nameText.setText(devices.get(position).getBluetoothDevice().getName()+devices.get(position).getBle_name().substring(0,10));
        // Both branches set visibility, so a recycled holder does not keep the previous row's dot.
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
