/*
 * A bound-device record with int b_id and string b_deviceno, b_mac and b_devkey, readable through
 * getters only.
 */
package com.tormedex.ezuotang.mode;

public class BindDeviceData {

    private int b_id;
    private String b_deviceno;
    private String b_mac;
    private String b_devkey;

    public int getB_id() {
        return b_id;
    }

    public String getB_deviceno() {
        return b_deviceno;
    }

    public String getB_mac() {
        return b_mac;
    }

    public String getB_devkey() {
        return b_devkey;
    }
}
