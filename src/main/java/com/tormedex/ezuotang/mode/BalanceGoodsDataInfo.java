/*
 * Response envelope whose data is a list of BalanceGoodsData, which stays null unless it is
 * filled.
 */
package com.tormedex.ezuotang.mode;

import java.util.List;

public class BalanceGoodsDataInfo {

    private int success;
    private String msg;
    private List<BalanceGoodsData> data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<BalanceGoodsData> getData() {
        return data;
    }
}
