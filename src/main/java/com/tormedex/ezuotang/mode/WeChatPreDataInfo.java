/*
 * Response envelope whose data is one WeChatPrePayData object of prepay values.
 */
package com.tormedex.ezuotang.mode;

public class WeChatPreDataInfo {

    private int success;
    private String msg;
    private WeChatPrePayData data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public WeChatPrePayData getData() {
        return data;
    }
}
