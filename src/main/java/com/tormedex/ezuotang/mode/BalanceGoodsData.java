/*
 * One goods entry with an int id and a string name and color, exposed through getters only.
 */
package com.tormedex.ezuotang.mode;

public class BalanceGoodsData {

    private int b_id;
    private String b_name;
    private String b_color;

    public int getB_id() {
        return b_id;
    }

    public String getB_name() {
        return b_name;
    }

    public String getB_color() {
        return b_color;
    }
}
