/*
 * A customer record that implements Serializable, so it can travel in an Intent or Bundle extra;
 * every field is an int or a String, and both serialize without extra work.
 */
package com.tormedex.ezuotang.mode;

import java.io.Serializable;

public class CustomerData implements Serializable {

    private int b_id;
    private String b_nickname;
    private String b_idcard;
    private String b_mobile;
    private int b_height;
    private int b_weight;
    private String b_province;
    private String b_city;
    private String b_wxopenid;
    private int b_sex;
    private String b_headimgurl;

    public int getB_id() {
        return b_id;
    }

    public String getB_nickname() {
        return b_nickname;
    }

    public String getB_idcard() {
        return b_idcard;
    }

    public String getB_mobile() {
        return b_mobile;
    }

    /**
     * The only setter; every other field is set only by reflective deserialization.
     */
    public void setB_mobile(String b_mobile) {
        this.b_mobile = b_mobile;
    }

    public int getB_height() {
        return b_height;
    }

    public int getB_weight() {
        return b_weight;
    }

    public String getB_province() {
        return b_province;
    }

    public String getB_city() {
        return b_city;
    }

    public String getB_wxopenid() {
        return b_wxopenid;
    }

    public int getB_sex() {
        return b_sex;
    }

    public String getB_headimgurl() {
        return b_headimgurl;
    }
}
