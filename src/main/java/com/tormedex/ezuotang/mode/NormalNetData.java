/*
 * Minimal envelope holding only the two shared fields, with no data.
 */
package com.tormedex.ezuotang.mode;

/**
 * 接口通用返回：success 为 0 表示成功，msg 为提示信息
 */
public class NormalNetData {

    private int success;
    private String msg;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
