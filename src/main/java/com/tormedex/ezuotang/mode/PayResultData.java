package com.tormedex.ezuotang.mode;

/**
 * 支付结果事件：0 已支付，1 失败，2 再次查询，4 微信返回，5 支付宝返回
 */
public class PayResultData {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
