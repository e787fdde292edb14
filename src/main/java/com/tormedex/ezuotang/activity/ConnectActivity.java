/*
 * Scans for Bluetooth LE devices named "MD", lists each address once, and connects to the device
 * the user taps through the shared BleConnector. The devices and pairKeys lists are kept in step
 * by index: a new device adds one entry to each, and the tap handler reads the same position from
 * both. Connection progress comes back as NotifyMessage events on the main thread. A finished bind
 * opens the QR code screen and closes this one, a disconnect asks the connector to reconnect, and
 * "SEND_NO_KEY" prompts the user to tap a device.
 */
package com.tormedex.ezuotang.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.mode.NotifyMessage;
import com.tormedex.ezuotang.utils.BleConnector;
import com.tormedex.ezuotang.utils.ByteArrayUtils;
import com.tormedex.framelibrary.base.SimpleActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectActivity extends SimpleActivity implements View.OnClickListener {

    private Button searchButton;

    private ListView deviceList;

    private TextView messageText;

    /**
     * Index i here and in pairKeys describes the same device, so both lists are only ever added to
     * and cleared together.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    private List<String> pairKeys = new ArrayList<>();
    private DeviceAdapter deviceAdapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_search_device);

        // Registration lets onDataSynEvent receive the connector's NotifyMessage events.
        registerEventBus();

        searchButton = (Button) findViewById(R.id.bt_search);
        deviceList = (ListView) findViewById(R.id.lv_search_devices);
        messageText = (TextView) findViewById(R.id.tv_search_message);

        deviceAdapter = new DeviceAdapter();
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scanning stops before connecting; the connector gets the device, its address and
                // its number from the scan record as the pair key.
                BleConnector.getInstance().stopScan();
                BleConnector.getInstance().setDevice(devices.get(position));
                BleConnector.getInstance().setDeviceAddress(devices.get(position).getAddress());
                BleConnector.getInstance().setPairKey(pairKeys.get(position));
                BleConnector.getInstance().connect();
            }
        });
        searchButton.setOnClickListener(this);

        // Scan results arrive off the main thread; they are handed to the UI thread, which alone
        // changes the list.
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // The re-posted call passes this check on the main thread and falls through to the
                // filter below with the same arguments.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLeScan(device, rssi, scanRecord);
                        }
                    });
                    return;
                }
                // Only the exact name "MD" is accepted; a device that reports no name gives null
                // here and is skipped.
                if ("MD".equals(device.getName()))
                {
                    Log.e("DemoApp", "device" + device.getAddress());
                    boolean hasAdded = false;
                    // Scans report the same device many times, so entries are matched by address
                    // and only the first sighting is kept, together with the key taken from its
                    // scan record.
                    for (BluetoothDevice bluetoothDevice : devices) {
                        if (bluetoothDevice.getAddress().equals(device.getAddress()))
                        {
                            hasAdded = true;
                        }
                    }

                    if (!hasAdded)
                    {
                        devices.add(device);
                        // The pair key is pulled from this first sighting's raw advertisement
                        // bytes.
                        pairKeys.add(ByteArrayUtils.extractHexField(scanRecord));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Built in initData and handed to BleConnector every time a search starts.
     */
    private BluetoothAdapter.LeScanCallback scanCallback;

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_search)
        {
            // A new search empties both lists together so their indexes stay aligned, and it
            // refreshes the list before scanning resumes.
            devices.clear();
            pairKeys.clear();
            deviceAdapter.notifyDataSetChanged();
            messageText.setText("正在搜索设备");
            messageText.setTextColor(Color.BLACK);
            BleConnector.getInstance().setScanCallback(scanCallback);
            BleConnector.getInstance().resumeScan();
        }
    }

    @Override
    protected void onDestroy() {
        // Scanning stops before the screen goes away, because the callback still refers to this
        // activity's lists and adapter.
        BleConnector.getInstance().stopScan();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(NotifyMessage event) {
        // Messages other than these three are ignored.
        switch (event.getMsg())
        {
            case "BIND_SUCCESS":
                startActivity(new Intent(this, QRCodeActivity.class));
                finish();
                break;
            case "DISCONNECT":
                BleConnector.getInstance().reconnect();
                break;
            case "SEND_NO_KEY":
                messageText.setText("点击设备确定连接");
                messageText.setTextColor(Color.RED);
                break;
        }
    }

    class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) getLayoutInflater()
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // Each row shows a fixed label joined to the device address, and a new row view is
            // inflated every time instead of reusing convertView.
            textView.setText("M-D" + devices.get(position).getAddress());
            return textView;
        }
    }
}
