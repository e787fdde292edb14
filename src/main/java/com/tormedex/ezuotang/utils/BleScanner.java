/*
 * Finds a Bluetooth LE device whose address passes a StringHolder filter. start first asks the
 * adapter for a device already known under the filter's value and reports it at once; it scans
 * only if none is found. A Timer ends the scan after timeoutMillis, or after one minute when that
 * is zero, and calls onTimeout. A match calls onDeviceFound, stops the scan and cancels the timer.
 * Nothing happens when no filter was set.
 */
package com.tormedex.ezuotang.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙扫描类
 */
public class BleScanner {
    private long timeoutMillis;
    private StringHolder filter;

    private BluetoothAdapter adapter;
    private BluetoothAdapter.LeScanCallback scanCallback;

    private ScanListener listener;

    public BleScanner() {

        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BleScanner setFilter(StringHolder filter) {
        this.filter = filter;
        return this;
    }

    public BleScanner setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public void start(ScanListener listener) {
        this.listener = listener;

        if(filter != null) {
            BluetoothDevice device = findDeviceByAddress(filter.getValue());
            if(device != null) {
                if(listener != null) {
                    listener.onDeviceFound(device);
                }
            } else {
                startScan();
            }
        }
    }

    /**
     * Returns null for an empty address, for one that getRemoteDevice rejects, or for a device
     * with no cached name.
     */
    public BluetoothDevice findDeviceByAddress(String address) {
        BluetoothDevice device = null;
        try {
            if (!TextUtils.isEmpty(address)) {
                device = adapter.getRemoteDevice(address);
            }
        } catch (Exception e) {
            device = null;
        }
        if (device == null || device.getName() == null) {
            return null;
        }
        return device;
    }

    public void startScan() {
        final Timer timer = new Timer();
        // onTimeout runs on the Timer's thread, not on the caller's.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onTimeout();
                }
                stopScan();
                timer.cancel();
            }
        }, timeoutMillis==0 ? 1000*60 : timeoutMillis);

        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // filter must be set here; start calls startScan only when it is, but a direct
                // call does not check.
                if (filter.matches(device.getAddress())) {
                    if(listener != null) {
                        listener.onDeviceFound(device);
                    }
                    stopScan();
                    timer.cancel();
                }
            }
        };
        adapter.startLeScan(scanCallback);
    }

    private void stopScan() {
        if (scanCallback != null) {
            adapter.stopLeScan(scanCallback);
            scanCallback = null;
        }
    }

    public interface ScanListener {
        void onTimeout();
        void onDeviceFound(BluetoothDevice device);
    }
}
