/*
 * Mutable holder for one found Bluetooth device, with its display name, an rssi value and a
 * selected flag. Every field has both a getter and a setter and starts as null, zero or false.
 */
package com.tormedex.ezuotang.mode;

import android.bluetooth.BluetoothDevice;

public class DeviceSearch {

    private String ble_name;
    private BluetoothDevice bluetoothDevice;
    private int rssi;
    /**
     * False until setSelected is called.
     */
    private boolean selected;

    public String getBle_name() {
        return ble_name;
    }

    public void setBle_name(String ble_name) {
        this.ble_name = ble_name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
