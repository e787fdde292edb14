/*
 * Response envelope with success and msg whose data is a list of RecordData entries.
 */
package com.tormedex.ezuotang.mode;

import java.util.List;

public class TradeRecordData {

    private int success;
    private String msg;
    private List<RecordData> data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<RecordData> getData() {
        return data;
    }

    /**
     * One record: b_type, b_count and b_count_give as ints, and b_createtime and b_channel as
     * strings, so the time arrives as text and is not parsed here.
     */
    public static class RecordData {
        private int b_type;
        private int b_count;
        private int b_count_give;
        private String b_createtime;
        private String b_channel;

        public int getB_type() {
            return b_type;
        }

        public int getB_count() {
            return b_count;
        }

        public int getB_count_give() {
            return b_count_give;
        }

        public String getB_createtime() {
            return b_createtime;
        }

        public String getB_channel() {
            return b_channel;
        }
    }
}
