/*
 * Finds nearby Bluetooth LE devices, lets the user pick one, and binds to it after a server check.
 * Tapping the search icon installs a scan callback on the BleConnector singleton, then opens a
 * selection dialog and resumes scanning, first asking to enable Bluetooth if it is off. Scan
 * results are filtered, de-duplicated by address and kept sorted by signal strength in
 * deviceLists, which the dialog's adapter displays. Confirming a choice stops the scan and asks
 * the server via HttpApi.rentCheck; on success BleConnector connects, and EventBus messages then
 * drive the status text, reconnection and closing.
 */
package com.tormedex.ezuotang.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.adapter.DeviceSearchAdapter;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.mode.DeviceSearch;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.mode.NotifyMessage;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.ezuotang.utils.BleConnector;
import com.tormedex.ezuotang.utils.ByteArrayUtils;
import com.tormedex.ezuotang.utils.DialogUtils;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;
import com.tormedex.framelibrary.dialog.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchDeviceActivity extends SimpleActivity implements View.OnClickListener, DeviceSearchAdapter.OnDeviceClickListener {
    /**
     * Set once bindDevice has started a connection and cleared on each new search; while it is
     * true, a DISCONNECT event triggers an immediate reconnect.
     */
    private boolean bindPending ;
    @ViewInject(viewId = R.id.tv_search_message_top)
    private TextView tvMessageTip;
    @ViewInject(viewId = R.id.tv_search_message)
    private TextView tvMessage;
    @ViewInject(viewId = R.id.iv_search_update)
    private ImageView ivSearch;

    @ViewInject(viewId = R.id.tv_test)
    private TextView tvTest;
    private RotateAnimation rotateAnimation;

    //ble scan
    private List<DeviceSearch> deviceLists = new ArrayList<>();
    private SweetAlertDialog sweetAlertDialog;
    private DeviceSearchAdapter deviceSearchAdapter;
    private RecyclerView recyclerViewDevices;
    /**
     * The entry confirmed in the dialog; connectSelectedDevice and its response callback read it
     * later, so it must be set before connectSelectedDevice runs.
     */
    DeviceSearch deviceSelected;
    /**
     * Only devices whose advertised name equals this exactly are listed; devices reporting no name
     * are skipped because equals(null) returns false.
     */
    private String pre_name = "EZT";

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_search_device2);
        // Registers for NotifyMessage events before any search can start, then shows the idle
        // prompt (status 1).
        registerEventBus();
        updateStatus(1);

        ivSearch.setOnClickListener(this);
        tvTest.setOnClickListener(this);
    }

    private void startRefreshAnimation() {
        // Rotates about the icon's own centre (0.5 of its width and height), one full turn per
        // second, repeating until stopRefreshAnimation clears it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivSearch.clearAnimation();
        ivSearch.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }

    private void startBleScan() {
        // Builds the callback and only registers it with BleConnector; scanning itself starts
        // later through resumeScan in checkBluetoothThenScan or onActivityResult.
        BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            //strongest signal first
            Comparator<DeviceSearch> comparator = new Comparator<DeviceSearch>() {
                @Override
                public int compare(DeviceSearch o1, DeviceSearch o2) {
                    // Sorts by descending RSSI: for -70 and -50, compare returns 1 when o1 is -70,
                    // so the stronger -50 device comes first.
                    int rssi1 = o1.getRssi();
                    int rssi2 = o2.getRssi();
                    if (rssi1 < rssi2) {
                        return 1;
                    }
                    if (rssi2 == rssi1) {
                        return 0;
                    }
                    return -1;
                }
            };
            @Override
            public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
                // Results arrive on the Bluetooth thread; the list is only changed on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLeScan(bluetoothDevice, rssi, scanRecord);
                        }
                    });
                    return;
                }
                if (pre_name.equals(bluetoothDevice.getName())) {
                    boolean isAdd = false;
                    // A device already in the list by MAC address is not added again, so repeated
                    // advertisements of one device neither duplicate it nor update its stored
                    // RSSI.
                    for (DeviceSearch deviceSearch : deviceLists) {
                        if (deviceSearch.getBluetoothDevice().getAddress().equals(bluetoothDevice.getAddress())) {
                            isAdd = true;
                        }
                    }
                    if (!isAdd) {
                        DeviceSearch device = new DeviceSearch();
                        // Besides the name, a record is accepted only when its byte at index 17
                        // equals 9.
                        if (scanRecord[17] == 9) {
                            //过滤信号差的设备
                            if (rssi > -75) {
                                // The pairing name is taken from the advertisement bytes; it is
                                // later sent to the server rent check and used as the BLE pair
                                // key.
                                device.setBle_name(ByteArrayUtils.extractHexField(scanRecord));
                                device.setBluetoothDevice(bluetoothDevice);
                                device.setRssi(rssi);
                                deviceLists.add(device);
                                // Re-sorting after each insertion keeps the strongest device at
                                // the top of the dialog list.
                                Collections.sort(deviceLists,comparator);
                                runOnUiThread(new Runnable() { //ui线程更新
                                    @Override
                                    public void run() {
                                        deviceSearchAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
        BleConnector.getInstance().setScanCallback(callback);
    }

    private void stopRefreshAnimation() {
        ivSearch.clearAnimation();
    }

    private void showDeviceDialog() {
        // Clears earlier results and builds a fresh adapter on the same list, so each search
        // starts empty; this must run before scanning resumes, because the scan callback calls
        // notifyDataSetChanged on deviceSearchAdapter.
        deviceLists.clear();
        View customView = getLayoutInflater().inflate(R.layout.dialog_devices, null);
        recyclerViewDevices = (RecyclerView) customView.findViewById(R.id.recyclerView_dialog_search);
        deviceSearchAdapter = new DeviceSearchAdapter(this, deviceLists);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewDevices.setAdapter(deviceSearchAdapter);
        recyclerViewDevices.setLayoutManager(layoutManager);
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.setTitleText("选择设备");
        sweetAlertDialog.show();
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.setCustomView(customView);
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Cancelling stops the scan and the animation and restores the idle prompt.
                BleConnector.getInstance().stopScan();
                stopRefreshAnimation();
                sweetAlertDialog.dismiss();
                updateStatus(1);
            }
        });
        sweetAlertDialog.setConfirmText("确认");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                boolean isConnect = false;
                // Takes the first selected entry, and onDeviceClick keeps at most one selected;
                // with none selected the dialog stays open and a toast asks the user to choose.
                for (DeviceSearch deviceSearch : deviceLists) {
                    if (deviceSearch.isSelected()) {
                        isConnect = true;
                        deviceSelected = deviceSearch;
                        BleConnector.getInstance().stopScan();
                        sweetAlertDialog.dismiss();
                        stopRefreshAnimation();
                        connectSelectedDevice();
                        break;
                    }
                }
                if (!isConnect) {
                    ToastUtil.show(SearchDeviceActivity.this, "请选择需要连接的设备");
                }
            }
        });
        deviceSearchAdapter.setOnDeviceClickListener(this);
    }

    private void checkBluetoothThenScan() {
        // With Bluetooth on, the dialog opens before resumeScan so the adapter exists when results
        // arrive; otherwise an enable request is sent with request code 111, and onActivityResult
        // completes the same two steps.
        if (BleConnector.getInstance().isBluetoothEnabled()) {
            showDeviceDialog();
            //开始扫描
            BleConnector.getInstance().resumeScan();
        } else {
            BleConnector.getInstance().requestEnable(this, 111);
        }
    }


    @Override
    public void onDeviceClick(DeviceSearch deviceSearch) {
        // Clears every selection before marking the tapped one, which makes the choice exclusive.
        for (DeviceSearch d : deviceLists) {
            d.setSelected(false);
        }
        deviceSearch.setSelected(true);
        deviceSearchAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to request 111 opens the dialog and scans; a refusal leaves the
        // searching status and the spinning icon as they are.
        if (requestCode == 111) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    showDeviceDialog();
                    BleConnector.getInstance().resumeScan();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops scanning on the BleConnector singleton so results stop arriving for this activity
        // once it is destroyed.
        BleConnector.getInstance().stopScan();
        super.onDestroy();
    }

    /**
     * EventBus delivers these on the main thread, so the status views can be changed directly;
     * unknown messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(NotifyMessage message) {
        switch (message.getMsg()) {
            case "DISCONNECT":
                if (bindPending){
                    //绑定请求时意外断连，立即重连
                    BleConnector.getInstance().reconnect();
                }
                break;
            // The device now waits for its confirm key, so the red key-press prompt (status 4) is
            // shown.
            case "SEND_NO_KEY":
                updateStatus(4);
                break;
            // Binding finished, so the search screen closes.
            case "BIND_SUCCESS":
                finish();
                break;
        }
    }

    private void bindDevice(DeviceSearch deviceSearch) {
        // A null device is ignored; device, address and pair key are all set on BleConnector
        // before connect, and bindPending is raised only afterwards.
        if (deviceSearch != null) {
            BleConnector.getInstance().setDevice(deviceSearch.getBluetoothDevice());
            BleConnector.getInstance().setDeviceAddress(deviceSearch.getBluetoothDevice().getAddress());
            BleConnector.getInstance().setPairKey(deviceSearch.getBle_name());
            BleConnector.getInstance().connect();
            bindPending = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_search_update: {
                // Status and animation come first, then the scan callback is installed before
                // checkBluetoothThenScan may resume scanning; clearing bindPending stops a
                // disconnect from an earlier bind from triggering a reconnect.
                updateStatus(2);
                startRefreshAnimation();
                startBleScan();
                checkBluetoothThenScan();
                bindPending = false;
            }
            break;
            case R.id.tv_test:{
                // The test entry marks PLCState as paired without any Bluetooth exchange and moves
                // straight to QRCodeActivity.
                PLCState.getInstance().setPair(true);
                startActivity(new Intent(this,QRCodeActivity.class));
                finish();
            }
                break;
            default:break;
        }
    }

    private void updateStatus(int status) {
        // Status 1 is the idle prompt, 2 searching, 3 connecting after a passed rent check, and 4
        // the red key-press prompt; any other value changes nothing, and status 2 keeps the
        // previous tip text.
        switch (status){
            case 1:{
                tvMessage.setTextColor(Color.BLACK);
                tvMessage.setText("点击右侧开始搜索");
                tvMessageTip.setText("    请确保设备与手机靠近、设备处于开启状态\n确认无误后点击右下角搜索键");
            }
            break;
            case 2:{
                tvMessage.setTextColor(Color.BLACK);
                tvMessage.setText("正在寻找设备中");
            }
            break;
            case 3:{
                tvMessage.setTextColor(Color.BLACK);
                tvMessage.setText("正在尝试连接...");
                tvMessageTip.setText("等待连接，如长时间未响应请重新连接");
            }
            break;
            case 4:{
                tvMessage.setTextColor(Color.RED);
                tvMessage.setText("请按设备确认键3~4秒完成连接");
                tvMessageTip.setText("");
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    private void connectSelectedDevice(){
        // The selected device is identified to the server by its pairing name; code 0 starts the
        // Bluetooth bind and shows the connecting status, while any other code shows the server
        // message in an alert and leaves the searching status.
        HttpApi.rentCheck(deviceSelected.getBle_name(), new LoadingCallback(this){
            @Override
            public void onSuccess(String result, int id) {
                Logger.e("devuser",result);
                NormalNetData data = new Gson().fromJson(result,NormalNetData.class);
                if (data.getSuccess()==0){
                    bindDevice(deviceSelected);
                    updateStatus(3);
                }else {
                    Logger.e("devuser",data.getMsg());
                    DialogUtils.showAlert(SearchDeviceActivity.this,data.getMsg());
                }
            }
            @Override
            public void onFailure(Call call, Exception e, int id) {
            }
        });
    }

}
