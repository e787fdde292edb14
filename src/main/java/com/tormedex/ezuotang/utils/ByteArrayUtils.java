/*
 * Converts between byte arrays and other forms. It joins and slices arrays, renders bytes as hex
 * or unsigned decimal text, and parses dash-separated hex back to bytes. It also packs ints into
 * bytes and back and decodes two-byte big-endian pairs, including as temperature readings. All
 * methods are static and keep no state. The text printers share one pattern: mask each byte with
 * 0xff to get 0 to 255, pad to two digits where hex, then join; decodeTemperatures builds on
 * combineToInt.
 */
package com.tormedex.ezuotang.utils;

import java.util.Arrays;

/**
 * Byte数组工具
 */
public class ByteArrayUtils {

    /**
     * 合并byte数组
     *
     * @param head
     * @param tail
     * @return
     */
    public static byte[] concat(byte[] head, byte[]... tail) {
        // The total length is summed first so the result is allocated once; a null head or a null
        // tail element throws NullPointerException.
        int length = head.length;
        for (byte[] part : tail) {
            length += part.length;
        }

        // copyOf pads head with zeros up to the full length, then the tails are copied after it in
        // argument order: {1,2} with {3} and {4,5} gives {1,2,3,4,5}.
        byte[] bs = Arrays.copyOf(head, length);

        int index = head.length;
        for (byte[] part : tail) {
            System.arraycopy(part, 0, bs, index, part.length);
            index += part.length;
        }
        return bs;
    }

    /**
     * 以“-”分割显示byte数组
     *
     * @param bytes
     * @return
     */
    public static String toHexDashString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            // The mask stops sign extension: (byte)0xF0 becomes 240 and prints "F0", where the raw
            // byte would print "fffffff0".
            int i = b & 0xff;
            String hex = Integer.toHexString(i);
            // Single-digit values are padded, so 0x0A prints "0A" and each byte always takes two
            // characters.
            if(hex.length() < 2){
                sb.append("0");
            }
            sb.append(hex.toUpperCase());
            sb.append("-");
        }
        // {0x0A,0xFF} gives "0A-FF". An empty array has no trailing dash and gives "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 将byte数组转换成字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToAscii(byte[] bytes) {
        StringBuilder s = new StringBuilder();

        // Zero bytes are dropped wherever they appear, not only at the end. Other bytes are cast
        // directly, so bytes above 0x7F are sign-extended; for example 0x80 becomes U+FF80. Null
        // input throws.
        for (byte b : bytes) {
            if (b != 0x00) {
                s.append((char) b);
            }
        }
        return s.toString();
    }

    /**
     * 将byte数组转换为16进制的字符串
     *
     * @param bytes
     * @return
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            int i = b & 0xff;
            String hex = Integer.toHexString(i);
            if(hex.length() < 2){
                sb.append("0");
            }
            // Same digits as toHexDashString but without separators: {0x0A,0xFF} gives "0AFF".
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 拷贝byte数组, 包含from、to
     *
     * @param from
     * @param to
     * @param src
     * @return
     */
    public static byte[] copyRange(byte[] src, int from, int to) {
        // Both ends are inclusive: from 2 and to 4 copies 3 bytes. A to of from minus 1 gives an
        // empty array, and a smaller to throws NegativeArraySizeException.
        byte[] dest = new byte[to - from + 1];
        System.arraycopy(src, from, dest, 0, dest.length);
        return dest;
    }

    /**
     * 以BCD码格式存储的数字
     *
     * @param src
     * @return
     */
    public static int toBcd(int src) {
        // Puts the tens digit in the high nibble: 12 gives 1*16+2 = 18, which is 0x12. Only 0 to
        // 99 give two valid BCD digits; 100 gives 0xA0.
        return src / 10 * 16 + src % 10;
    }

    /**
     * 将int转换为byte数组
     *
     * @param value
     * @return
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        // Stores the low byte first: 0x01020304 becomes {0x04,0x03,0x02,0x01}.
        bytes[3] = (byte) ((value >> 24) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[0] = (byte) (value & 0xFF);
        return bytes;
    }

    /**
     * 以"-"输出无符号十进制数
     *
     * @return
     */
    public static String toUnsignedDecimalString(byte[] src) {
        if (src == null) {
            // Returns null on null input, unlike the hex methods, which return "". Empty input
            // gives "".
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            // Each byte is printed as 0 to 255, so {0x0A,0xFF} gives "10-255".
            sb.append(src[i] & 0xFF);
            sb.append("-");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 解析温度数据<br>
     * 每两个Byte转化为一个摄氏温度float
     *
     * @param bytes
     * @return
     */
    public static String decodeTemperatures(byte[] bytes) {
        // Null or one-byte input returns null, while an empty array gives "".
        if (bytes == null || bytes.length == 1) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Each pair is read high byte first; an odd last byte is ignored.
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            // The raw count is scaled by 0.02 and shifted by 273.15: {0x3A,0x98} is 15000, times
            // 0.02 is 300, and minus 273.15 gives about 26.85.
            float value = (float) (combineToInt(bytes[i], bytes[i + 1]) * 0.02f - 273.15);
            sb.append(value);
            sb.append("-");
        }
        // Removes the dash after the last value.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();

    }

    /**
     * 将byte数组转化为int<br>
     * 数组长度须为4
     *
     * @param bytes
     * @return
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        if (bytes == null) {
            return 0;
        }
        // Reads the high byte first, the opposite order to intToBytes. Any length other than 4
        // returns 0, as null does, rather than throwing. {0x00,0x00,0x01,0x00} gives 256.
        if (bytes.length == 4) {
            value = ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                    | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
        }
        return value;
    }

    /**
     * 将以"-"分割的16进制字符串转换为byte数组<br>
     * 例如0A-1F-B2
     *
     * @param src
     * @return
     */
    public static byte[] hexStringToBytes(String src) {

        // "0A-1F-B2" gives {0x0A,0x1F,0xB2}. A part that is empty or not hex throws
        // NumberFormatException, and a larger part keeps only its low byte, so "1FF" gives 0xFF.
        // Null input throws.
        String[] array = src.split("-");
        byte[] bytes = new byte[array.length];
        for (int i = 0; i < bytes.length; i++) {
            int b = Integer.parseInt(array[i], 16);
            bytes[i] = (byte) (b & 0xFF);
        }
        return bytes;
    }

    /**
     * 将int转换成char[]
     *
     * @param value
     * @return
     */
    public static char[] intToChars(int value) {
        char[] data = new char[2];
        data[0] = (char) (value & 0xFF);
        data[1] = (char) ((value >> 16) & 0xFF);
        return data;
    }

    /**
     * 将byte数组转换成小写16进制String
     *
     * @param src
     * @return
     */
    public static String toHexCompact(byte[] src) {
        if (src == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (byte b : src) {
            int i = b & 0xff;
            String hex = Integer.toHexString(i);
            if(hex.length() < 2){
                sb.append("0");
            }
            // Lowercase and unseparated: {0x0A,0xFF} gives "0aff".
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 提取byte数组中从下标9开始的8个字节的组合Hex
     *
     * @param src
     * @return
     */
    public static String extractHexField(byte[] src) {
        // Copies src[9] through src[16], so src needs at least 17 bytes or an
        // ArrayIndexOutOfBoundsException is thrown. The result is 16 lowercase hex characters.
        byte[] bs = new byte[8];

        for (int i = 0; i < bs.length; i++) {
            bs[i] = src[i + 9];
        }
        return toHexCompact(bs);
    }

    /**
     * 将两个byte转换为int,高在前，低在后(16进制的操作).<br>
     * 例如{0x01,0x01}->{0x0101}
     *
     * @param highByte
     * @param lowByte
     * @return
     */
    public static int combineToInt(byte highByte, byte lowByte) {
        // Shifting a negative byte sign-extends it, so the mask keeps only bits 8 to 15: a high
        // byte of 0x80 gives 0x8000. The result always lies in 0 to 65535.
        int high = highByte << 8 & 0x0000FF00;
        int low = lowByte & 0x000000FF;
        return high | low;
    }

    /**
     * 将两个byte转换为short,高在前，低在后(16进制的操作).<br>
     * 例如{0x01,0x01}->{0x0101}
     *
     * @param highByte
     * @param lowByte
     * @return
     */
    public static short combineToShort(byte highByte, byte lowByte) {
        int high = highByte << 8 & 0x0000FF00;
        int low = lowByte & 0x000000FF;
        int value = high | low;
        // The narrowing cast turns values of 0x8000 and above negative: {0x80,0x00} gives -32768.
        return (short)value;
    }
}
