package com.tormedex.framelibrary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * One instance is shared by all overloads, which are synchronized on the class; each digest()
     * call returns the hash and resets it for the next call.
     */
    private static MessageDigest digest = null;

    static {
        try {
            // If MD5 cannot be found, digest stays null and the string overload returns null
            // through its catch.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private final static String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 转换字节数组为16进制字串
     *
     * @param b 字节数组
     * @return 16进制字串
     */
    private static String toHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (byte bi : b) {
            sb.append(byteToHex(bi));
        }
        return sb.toString();
    }

    /**
     * 转换byte到16进制
     *
     * @param b 要转换的byte
     * @return 16进制格式
     */
    private static String byteToHex(byte b) {
        // Negative bytes are moved into 0..255 so both digits index HEX_DIGITS; e.g. -1 becomes
        // 255, giving "ff", and 5 gives "05", so the result is always two characters.
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * MD5 加密
     *
     * @param origin      要加密的字符串
     * @param charsetName 加密时采用的字符编码
     * @return 加密后的字符串，出错时返回null
     */
    public static synchronized String md5(String origin, String charsetName) {
        String resultString = null;
        try {
            resultString = origin;
            // A null or empty charset uses the platform default encoding; an unknown charset name
            // lands in the catch and gives null.
            if (charsetName == null || "".equals(charsetName))
                resultString = toHexString(digest.digest(resultString.getBytes()));
            else
                resultString = toHexString(digest.digest(resultString.getBytes(charsetName)));
        } catch (Exception exception) {
            resultString = null;
        }
        return resultString;
    }

    public static synchronized String md5(byte[] bytes) {
        digest.update(bytes);
        return toHexString(digest.digest());
    }

    public static synchronized String md5(File file) {
        try {
            // A missing file returns null.
            return md5(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String md5(InputStream inputStream) {
        try (InputStream in = inputStream) {
            byte[] bytes = new byte[1024];
            int bytesRead = 0;
            // read returns -1 at end of stream; the stream is closed either way, and an
            // IOException drops the partial input and returns null.
            while ((bytesRead = in.read(bytes)) > 0) {
                digest.update(bytes, 0, bytesRead);
            }
            return toHexString(digest.digest());
        } catch (IOException e) {
            digest.reset();
            e.printStackTrace();
            return null;
        }
    }
}
