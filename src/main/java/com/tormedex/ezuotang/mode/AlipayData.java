/*
 * Payment order data holding a trade number and an order string, readable through getters only.
 */
package com.tormedex.ezuotang.mode;

public class AlipayData {

    private String out_trade_no;
    private String orderStr;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getOrderStr() {
        return orderStr;
    }
}
