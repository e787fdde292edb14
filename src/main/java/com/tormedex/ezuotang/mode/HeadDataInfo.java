/*
 * Response envelope whose data is a single string rather than an object.
 */
package com.tormedex.ezuotang.mode;

public class HeadDataInfo {

    private int success;
    private String msg;
    private String data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
