/*
 * The type string is fixed at construction and cannot change; data is optional and stays null
 * until setData is called.
 */
package com.tormedex.ezuotang.mode;

/**
 * EventBus 通知：msg 为通知类型，data 为附带的数据
 */
public class NotifyMessage {

    private final String msg;
    private String data;

    public NotifyMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
