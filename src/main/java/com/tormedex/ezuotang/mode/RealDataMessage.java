/*
 * Wraps a byte array as an event; the array is stored and returned by reference, so later changes
 * to it show through.
 */
package com.tormedex.ezuotang.mode;

/**
 * 一个 20 字节的实时数据包，每包一个新对象
 */
public class RealDataMessage {

    private final byte[] data;

    private RealDataMessage(byte[] data) {
        this.data = data;
    }

    public static RealDataMessage getInstance(byte[] data) {
        return new RealDataMessage(data);
    }

    public byte[] getData() {
        return data;
    }
}
