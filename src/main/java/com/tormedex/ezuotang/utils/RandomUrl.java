/*
 * Appends "test=" and a random double in [0, 1) to the given URL, adding no separator.
 */
package com.tormedex.ezuotang.utils;

import java.util.Random;

/**
 * 生成随机url
 */
public class RandomUrl {
    private static Random random = new Random();

    public static String appendRandomQuery(String originUrl){
        return originUrl + "test=" + random.nextDouble();
    }
}
