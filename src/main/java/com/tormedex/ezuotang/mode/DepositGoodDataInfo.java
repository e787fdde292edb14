/*
 * Response envelope whose data is a single DepositGoodData.
 */
package com.tormedex.ezuotang.mode;

public class DepositGoodDataInfo {

    private int success;
    private String msg;
    private DepositGoodData data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DepositGoodData getData() {
        return data;
    }

    /**
     * One item with int b_id and b_price and a string b_body; because b_price is an int, it holds
     * whole numbers only.
     */
    public static class DepositGoodData {
        private int b_id;
        private int b_price;
        private String b_body;

        public int getB_id() {
            return b_id;
        }

        public int getB_price() {
            return b_price;
        }

        public String getB_body() {
            return b_body;
        }
    }
}
