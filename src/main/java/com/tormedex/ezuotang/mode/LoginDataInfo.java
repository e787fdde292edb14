/*
 * Login response: besides success and msg, the user id and the token sit at the top level, not
 * inside a data object.
 */
package com.tormedex.ezuotang.mode;

public class LoginDataInfo {

    private int success;
    private String msg;
    private int userid;
    private String token;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public int getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }
}
