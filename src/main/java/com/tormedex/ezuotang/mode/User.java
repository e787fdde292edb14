/*
 * Holds one user's profile as a mutable bean: account and contact strings, location strings, int
 * counters and flags, register and last-login times, and a nested BindDeviceData object. Each
 * getter returns what its setter last stored, with no checks or conversion, and unset fields keep
 * the Java defaults of null and 0.
 */
package com.tormedex.ezuotang.mode;

public class User {

    private String b_username;
    private String b_name;
    private String b_mobile;
    /**
     * Age and sex are plain ints with no range check, so 0 stands both for an unset value and for
     * an explicit 0.
     */
    private int b_age;
    private int b_sex;
    private String b_province;
    private String b_city;
    private String b_area;
    /**
     * The token string is stored and returned as given; nothing here clears or masks it.
     */
    private String b_token;
    private int b_leaderid;
    private String b_country;
    /**
     * b_edou and b_edou_give are separate int counters with separate setters; nothing here keeps
     * them in step or rejects negative values.
     */
    private int b_edou;
    private int b_edou_give;
    private String b_headimg;
    private String b_identification;
    /**
     * Register and last-login times are raw strings with no enforced format.
     */
    private String b_register_time;
    private String b_lastlogin_time;
    /**
     * This int and the device object below are set independently, so nothing here keeps the two
     * consistent.
     */
    private int b_current_device;
    /**
     * Stays null until setDevice is called; the getter returns the stored reference itself, so
     * changes made through it are seen by this user.
     */
    private BindDeviceData device;
    private int b_use_count;
    private int b_deposit;
    /**
     * b_is_devicemanager and b_roleid are plain ints; no allowed set of values is enforced here.
     */
    private int b_is_devicemanager;
    private int b_roleid;

    public int getB_is_devicemanager() {
        return b_is_devicemanager;
    }

    public void setB_is_devicemanager(int b_is_devicemanager) {
        this.b_is_devicemanager = b_is_devicemanager;
    }

    public BindDeviceData getDevice() {
        return device;
    }

    public void setDevice(BindDeviceData device) {
        this.device = device;
    }

    public String getB_country() {
        return b_country;
    }

    public void setB_country(String b_country) {
        this.b_country = b_country;
    }

    public String getB_name() {
        return b_name;
    }

    public void setB_name(String b_name) {
        this.b_name = b_name;
    }

    public int getB_edou_give() {
        return b_edou_give;
    }

    public void setB_edou_give(int b_edou_give) {
        this.b_edou_give = b_edou_give;
    }

    public int getB_edou() {
        return b_edou;
    }

    public void setB_edou(int b_edou) {
        this.b_edou = b_edou;
    }

    public int getB_deposit() {
        return b_deposit;
    }

    public void setB_deposit(int b_deposit) {
        this.b_deposit = b_deposit;
    }

    public String getB_area() {
        return b_area;
    }

    public void setB_area(String b_area) {
        this.b_area = b_area;
    }

    public String getB_token() {
        return b_token;
    }

    public void setB_token(String b_token) {
        this.b_token = b_token;
    }

    public String getB_identification() {
        return b_identification;
    }

    public void setB_identification(String b_identification) {
        this.b_identification = b_identification;
    }

    public String getB_province() {
        return b_province;
    }

    public void setB_province(String b_province) {
        this.b_province = b_province;
    }

    public String getB_lastlogin_time() {
        return b_lastlogin_time;
    }

    public void setB_lastlogin_time(String b_lastlogin_time) {
        this.b_lastlogin_time = b_lastlogin_time;
    }

    public String getB_city() {
        return b_city;
    }

    public void setB_city(String b_city) {
        this.b_city = b_city;
    }

    public int getB_leaderid() {
        return b_leaderid;
    }

    public void setB_leaderid(int b_leaderid) {
        this.b_leaderid = b_leaderid;
    }

    public int getB_use_count() {
        return b_use_count;
    }

    public void setB_use_count(int b_use_count) {
        this.b_use_count = b_use_count;
    }

    public String getB_headimg() {
        return b_headimg;
    }

    public void setB_headimg(String b_headimg) {
        this.b_headimg = b_headimg;
    }

    public String getB_mobile() {
        return b_mobile;
    }

    public void setB_mobile(String b_mobile) {
        this.b_mobile = b_mobile;
    }

    public int getB_age() {
        return b_age;
    }

    public void setB_age(int b_age) {
        this.b_age = b_age;
    }

    public int getB_roleid() {
        return b_roleid;
    }

    public void setB_roleid(int b_roleid) {
        this.b_roleid = b_roleid;
    }

    public int getB_sex() {
        return b_sex;
    }

    public void setB_sex(int b_sex) {
        this.b_sex = b_sex;
    }

    public String getB_register_time() {
        return b_register_time;
    }

    public void setB_register_time(String b_register_time) {
        this.b_register_time = b_register_time;
    }

    public int getB_current_device() {
        return b_current_device;
    }

    public void setB_current_device(int b_current_device) {
        this.b_current_device = b_current_device;
    }

    public String getB_username() {
        return b_username;
    }

    public void setB_username(String b_username) {
        this.b_username = b_username;
    }

}
