/*
 * Response envelope with a success code, a message and one CustomerData record.
 */
package com.tormedex.ezuotang.mode;

public class CustomerDataInfo {

    private int success;
    private String msg;
    private CustomerData data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public CustomerData getData() {
        return data;
    }
}
