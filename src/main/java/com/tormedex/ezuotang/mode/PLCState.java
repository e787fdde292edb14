/*
 * Shared device state held in one eagerly created instance. pair and onUpdating are flags, and the
 * remaining fields hold values from device queries, which clear resets.
 */
package com.tormedex.ezuotang.mode;

/**
 * 设备状态：配对、升级中，以及查询得到的电量、序列号和版本号
 */
public class PLCState {

    private static final PLCState instance = new PLCState();
    /**
     * Volatile, so a change made on one thread is seen on the others; the other fields have no
     * such guarantee.
     */
    private volatile boolean pair;
    private volatile boolean onUpdating;
    private int electric_level;
    private String serial_number;
    private String firm_ver;
    private String ble_ver;

    public static PLCState getInstance() {
        return instance;
    }

    /**
     * 清空查询得到的设备信息
     */
    public void clear() {
        // pair and onUpdating are left as they were.
        electric_level = 0;
        serial_number = null;
        firm_ver = null;
        ble_ver = null;
    }

    public boolean isPair() {
        return pair;
    }

    public void setPair(boolean pair) {
        this.pair = pair;
    }

    public boolean isOnUpdating() {
        return onUpdating;
    }

    public void setOnUpdating(boolean onUpdating) {
        this.onUpdating = onUpdating;
    }

    public int getElectric_level() {
        return electric_level;
    }

    /**
     * The byte is widened with its sign: 0x64 gives 100, while 0xC8 gives -56.
     */
    public void setElectric_level(byte electric_level) {
        this.electric_level = electric_level;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getFirm_ver() {
        return firm_ver;
    }

    public void setFirm_ver(String firm_ver) {
        this.firm_ver = firm_ver;
    }

    public String getBle_ver() {
        return ble_ver;
    }

    public void setBle_ver(String ble_ver) {
        this.ble_ver = ble_ver;
    }
}
