/*
 * Prepay values from the server, seven strings with getters only: out_trade_no, appid, partnerid,
 * prepayid, noncestr, timestamp and sign. The timestamp is text as well, so no number conversion
 * happens here.
 */
package com.tormedex.ezuotang.mode;

public class WeChatPrePayData {

    private String out_trade_no;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
