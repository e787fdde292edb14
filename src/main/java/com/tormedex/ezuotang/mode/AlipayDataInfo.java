/*
 * Response envelope with a success code, a message and an AlipayData payload, shaped like
 * NormalNetData.
 */
package com.tormedex.ezuotang.mode;

public class AlipayDataInfo {

    private int success;
    private String msg;
    private AlipayData data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public AlipayData getData() {
        return data;
    }
}
