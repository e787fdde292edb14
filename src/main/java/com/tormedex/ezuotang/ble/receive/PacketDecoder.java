/*
 * Splits an already validated uplink packet into its one-byte type and its payload bytes; decode
 * is the only way to build one, since the constructor is private.
 */
package com.tormedex.ezuotang.ble.receive;

import com.tormedex.ezuotang.utils.ByteArrayUtils;

/**
 * 设备上行数据包：AA EE Lh Ll type payload AA，L = 总长度 - 3。
 * header 为类型字节，payload 为类型与包尾之间的数据。
 */
public class PacketDecoder {

    private final byte[] header;
    private final byte[] payload;

    private PacketDecoder(byte[] header, byte[] payload) {
        this.header = header;
        this.payload = payload;
    }

    /**
     * @param packet 已按长度和包尾校验过的完整数据包
     */
    public static PacketDecoder decode(byte[] packet) {
        // Packets shorter than 6 bytes get type 0 and an empty payload, and a 6-byte packet has a
        // type but no payload; for 13 bytes the type is index 4 and copyRange is given indices 5
        // and 11.
        byte[] header = {packet.length >= 6 ? packet[4] : 0};
        byte[] payload = packet.length > 6 ? ByteArrayUtils.copyRange(packet, 5, packet.length - 2) : new byte[0];
        return new PacketDecoder(header, payload);
    }

    public byte[] getHeader() {
        return header;
    }

    public byte[] getPayload() {
        return payload;
    }
}
