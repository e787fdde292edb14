/*
 * Builds a downlink command frame from one command byte and optional data; toBytes assembles a
 * fresh byte array on each call.
 */
package com.tormedex.ezuotang.ble.send;

import com.tormedex.ezuotang.utils.ByteArrayUtils;

/**
 * 下行指令帧：AA EE Lh Ll cmd data AA，L = 总长度 - 3（如 L=10 为 13 字节的包）。
 */
public class Frame {

    private final byte command;
    private final byte[] data;

    private Frame(byte command, byte[] data) {
        this.command = command;
        // Null data becomes an empty array, so toBytes then yields 6 bytes with L = 3.
        this.data = data == null ? new byte[0] : data;
    }

    public static Frame create(byte cmd, byte[] data) {
        return new Frame(cmd, data);
    }

    public byte[] getCommandBytes() {
        return new byte[]{command};
    }

    public byte[] toBytes() {
        // L is written big-endian in two bytes: 300 data bytes give 303 = 0x012F, so Lh is 0x01
        // and Ll is 0x2F.
        int length = data.length + 3;
        return ByteArrayUtils.concat(new byte[]{(byte) 0xAA, (byte) 0xEE, (byte) (length >> 8), (byte) length, command},
                data, new byte[]{(byte) 0xAA});
    }
}
