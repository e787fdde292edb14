/*
 * Checks whether a string is a plausible mainland Chinese resident ID number of 15 or 18
 * characters. isValidIdCard checks the length and characters, looks up the two-digit region code
 * in provinceNames, and range-checks the birth date fields. For 18-character numbers it also
 * compares the last character with a weighted checksum built from checkWeights and checkCodes.
 */
package com.tormedex.ezuotang.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 大陆身份证工具
 */
public class IdCardValidator {
    /**
     * Keys are the first two digits of an ID; only these codes pass the region check.
     */
    static final Map<Integer, String> provinceNames = new HashMap<>();

    static {
        provinceNames.put(11, "北京");
        provinceNames.put(12, "天津");
        provinceNames.put(13, "河北");
        provinceNames.put(14, "山西");
        provinceNames.put(15, "内蒙古");
        provinceNames.put(21, "辽宁");
        provinceNames.put(22, "吉林");
        provinceNames.put(23, "黑龙江");
        provinceNames.put(31, "上海");
        provinceNames.put(32, "江苏");
        provinceNames.put(33, "浙江");
        provinceNames.put(34, "安徽");
        provinceNames.put(35, "福建");
        provinceNames.put(36, "江西");
        provinceNames.put(37, "山东");
        provinceNames.put(41, "河南");
        provinceNames.put(42, "湖北");
        provinceNames.put(43, "湖南");
        provinceNames.put(44, "广东");
        provinceNames.put(45, "广西");
        provinceNames.put(46, "海南");
        provinceNames.put(50, "重庆");
        provinceNames.put(51, "四川");
        provinceNames.put(52, "贵州");
        provinceNames.put(53, "云南");
        provinceNames.put(54, "西藏");
        provinceNames.put(61, "陕西");
        provinceNames.put(62, "甘肃");
        provinceNames.put(63, "青海");
        provinceNames.put(64, "宁夏");
        provinceNames.put(65, "新疆");
        provinceNames.put(71, "台湾");
        provinceNames.put(81, "香港");
        provinceNames.put(82, "澳门");
        provinceNames.put(91, "国外");
    }

    /**
     * Indexed by the weighted sum modulo 11; the entries are char codes, so they compare directly
     * with the ID's last char.
     */
    static final int[] checkCodes = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * One weight per leading character of an 18-character ID, covering positions 0 to 16.
     */
    static final int[] checkWeights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    public static boolean isValidIdCard(String idCard) {
        // Null, or any length other than 15 or 18, fails before any parsing.
        if (idCard == null || (15 != idCard.length() && 18 != idCard.length())) {
            return false;
        }
        char[] chars = idCard.toUpperCase().toCharArray();    // 统一转成大写
        int sum = 0;
        for (int i = 0; i < chars.length; ++i) {
            // X is allowed only as the last character; it ends the loop, and the last character is
            // never added to the sum anyway.
            if ('X' == chars[i] && i == chars.length - 1) {
                break;
            }
            if (chars[i] < '0' || chars[i] > '9') {
                return false;
            }
            if (i < chars.length - 1) {
                sum += (chars[i] - '0') * checkWeights[i];
            }
        }
        // Past the loop the first two characters are digits, so this two-digit parse cannot throw.
        if (!provinceNames.containsKey(Integer.valueOf(idCard.substring(0, 2)))) {    // 判断省级区域
            return false;
        }
        // A 15-character ID carries a two-digit year that gets 19 prefixed, so 85 becomes 1985; an
        // 18-character ID carries four digits at positions 6 to 9.
        int year = Integer.parseInt(15 == idCard.length() ? "19" + idCard.substring(6, 8) :
                idCard.substring(6, 10));
        if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR)) { // 判断年
            return false;
        }
        int month = Integer.parseInt(15 == idCard.length() ? idCard.substring(8, 10) :
                idCard.substring(10, 12));
        if (month < 1 || month > 12) { // 判断月
            return false;
        }
        int day = Integer.parseInt(15 == idCard.length() ? idCard.substring(10, 12) :
                idCard.substring(12, 14));
        if (day < 1 || day > 31) { // 判断日
            return false;
        }
        if (!isValidBirthDate(year, month, day)) {
            return false;
        }
        // 15-character IDs have no check digit, so they pass once the date fields are accepted.
        if (15 == idCard.length()) {
            return true;
        }
        // Worked example: a weighted sum of 189 gives 189 % 11 = 2, and checkCodes[2] is X, so the
        // ID must end in X (a lowercase x was uppercased above).
        return chars[chars.length - 1] == checkCodes[sum % 11];
    }

    static boolean isValidBirthDate(int year, int month, int day) {
        return true;
    }
}
