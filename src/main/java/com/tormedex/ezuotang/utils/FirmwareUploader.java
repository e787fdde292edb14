/*
 * Uploads a firmware image to the connected device over BLE on a background thread, in the YMODEM
 * layout: a block-0 frame with name and size, 128-byte data frames, an EOT, then an all-zero
 * closing block 0. Each 133-byte frame (3-byte header, 128-byte block, 2-byte CRC) is written as
 * six 20-byte chunks, waiting on writePending after each, plus a final 13-byte chunk, after which
 * the thread polls lastResponse, which BleConnector fills in. Progress and outcome go out as
 * FirmUpdateMessage events on EventBus: 0 to 100 while sending, -1 on any failure, 101 on success.
 * PLCState's updating flag is set at the start and checked in every reply wait, so clearing it
 * elsewhere ends the upload with -1.
 */
package com.tormedex.ezuotang.utils;

import android.os.SystemClock;

import com.tormedex.ezuotang.mode.FirmUpdateMessage;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.framelibrary.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;

public class FirmwareUploader {
    /**
     * Set to true by waitSendDone, which then loops until BleConnector resets it to false when the
     * write completes.
     */
    public static volatile boolean writePending = false;
    /**
     * Last percentage posted; reset to 0 at the start of each upload.
     */
    private static int progress;
    /**
     * Number of whole 128-byte data frames, bytes.length / 128; for example, a 1024-byte image
     * gives 8.
     */
    private static int frameCount;
    /**
     * 1-based index of the data frame most recently built; stepped back by one after a NAK or 0x43
     * so the same frame is rebuilt.
     */
    private static int frameIndex;
    /**
     * Written by BleConnector with the device reply. A value of 0 means no reply yet, so it is reset
     * before each send that waits for one.
     */
    public static volatile int lastResponse = 0;

    /**
     * Returns at once, because all work runs on a new thread, so callers learn the result only
     * through FirmUpdateMessage events; bytes is the whole image and fileName goes into the
     * block-0 info frame.
     */
    public static void sendFirmware(final byte[] bytes, final String fileName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set before any wait loop, since every reply wait stops early once this flag
                // reads false.
                PLCState.getInstance().setOnUpdating(true);
                progress = 0;

                //如果配对了，需要先发送0x33命令
                if(PLCState.getInstance().isPair()){
                    // No reply to this command is read; the 1 s pause after its write completes
                    // gives the device time before block 0 starts.
                    byte[] cmd = PlcCommands.buildCommand((byte) 0x33).toBytes();
                    sendPacket(cmd);
                    waitSendDone();
                    SystemClock.sleep(1000);
                }

                //1.传输固件信息
                while (true){
                    // Cleared before sending so that a reply left over from an earlier step is not
                    // read as the answer to this frame.
                    lastResponse = 0;
                    // Header for block 0: 0x01, block number 0 and its complement 0xFF.
                    byte[] header = new byte[]{0x01, 0, (byte) 0xFF};
                    byte[] name;

                    // Name and decimal size separated by a space; for example "fw.bin" with a
                    // 4096-byte image gives "fw.bin 4096", 11 bytes, followed by 117 zero bytes.
                    String fileInfo = fileName + " " + bytes.length;

                    Logger.e("liusheng", "fileInfo: " + "   " + fileInfo);

                    try {
                        name = fileInfo.getBytes("ASCII");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        name = null;
                    }

                    // This is the zero padding up to 128 bytes. fileInfo.length() counts chars,
                    // which equals the byte count only for ASCII. A name plus size longer than 128 makes
                    // this size negative and throws.
                    byte [] padding = new byte[128 - fileInfo.length()];
                    byte [] block = new byte[128];
                    System.arraycopy(name, 0, block, 0, name.length);
                    System.arraycopy(padding, 0, block, name.length, padding.length);
                    // The CRC covers only the 128-byte block, not the header, and is stored high
                    // byte first.
                    int crc = crc16(block, block.length);
                    byte [] crcBytes = new byte[]{
                            (byte) (crc >> 8),
                            (byte) (crc & 0x000000ff)
                    };
                    // 3 + 128 + 2 = 133 bytes.
                    byte[] data = new byte[header.length + block.length + crcBytes.length];
                    System.arraycopy(header, 0, data, 0, header.length);
                    System.arraycopy(block, 0, data, header.length, block.length);
                    System.arraycopy(crcBytes, 0, data, header.length + block.length, crcBytes.length);

                    int i = 0;
                    // 133 / 20 = 6 full chunks carry bytes 0 to 119, and each waits for its write
                    // to finish before the next is sent.
                    for(i = 0; i < data.length/20; i++) {
                        byte[] chunk = new byte[20];
                        System.arraycopy(data, i*20, chunk, 0, 20);
                        sendPacket(chunk);
                        waitSendDone();
                    }

                    // The remaining 133 - 120 = 13 bytes; no write wait follows because the reply
                    // poll below takes its place.
                    byte[] chunk = new byte[13];
                    System.arraycopy(data, i*20, chunk, 0, 13);
                    sendPacket(chunk);


                    // Polls every 100 ms; 100 polls with no reply, about 10 s, fail the upload.
                    int timeout = 0;
                    while(lastResponse == 0 && PLCState.getInstance().isOnUpdating()) {
                        timeout++;
                        SystemClock.sleep(100);
                        if(timeout >= 100) {
                            Logger.e("liusheng", "失败1");
                            EventBus.getDefault().post(new FirmUpdateMessage(-1));
                            return;
                        }
                    }

                    // A reply of 0x1818 ends the upload as failed.
                    if(lastResponse == 0x1818) {
                        Logger.e("liusheng", "失败2");
                        EventBus.getDefault().post(new FirmUpdateMessage(-1));
                        return;
                    }

                    if(!PLCState.getInstance().isOnUpdating()) {
                        Logger.e("liusheng", "失败3");
                        EventBus.getDefault().post(new FirmUpdateMessage(-1));
                        return;
                    }

                    // Only 0x06 moves on; any other non-zero reply sends the info frame again.
                    if(lastResponse == 0x06) {
                        break;
                    }
                }

                //2.发送固件数据

                //分包
                Logger.e("liusheng", "=====================================");

                frameCount = bytes.length / 128;
                frameIndex = 0;
                // The outer loop runs until the last frame is acknowledged, and the inner do-while
                // keeps sending until a pass ends with a reply of 0x06.
                while (frameIndex < frameCount) {
                    do {
                        // These checks read the reply to the previous pass, before it is cleared
                        // below; on the first pass it still holds the 0x06 from block 0.
                        if(lastResponse == 0x15) {
                            System.out.println("第" + (frameIndex+1) + "已NAK，重发");
                        }
                        if(lastResponse == 0x43) {
                            System.out.println("第" + (frameIndex+1) + "接收超时，重发");
                        }
                        if(lastResponse == 0x06) {
                            System.out.println("第" + (frameIndex) + "帧已ACK");
                        }

                        // Moves to the next frame; after a NAK or 0x43 the step-back further down
                        // makes this land on the same frame again.
                        frameIndex++;

                        byte[] data = buildFrame(bytes, frameIndex);

                        lastResponse = 0;
                        int i = 0;
                        for (i = 0; i < data.length / 20; i++) {
                            byte[] chunk = new byte[20];
                            System.arraycopy(data, i * 20, chunk, 0, 20);
                            sendPacket(chunk);
                            waitSendDone();
                        }

                        byte[] chunk = new byte[13];
                        System.arraycopy(data, i * 20, chunk, 0, 13);
                        sendPacket(chunk);
                        System.out.println("第" + (frameIndex) + "帧已发送");

                        int timeout = 0;
                        while(lastResponse == 0 && PLCState.getInstance().isOnUpdating()) {
                            timeout++;
                            SystemClock.sleep(100);
                            if(timeout >= 100) {
                                Logger.e("liusheng", "失败4");
                                EventBus.getDefault().post(new FirmUpdateMessage(-1));
                                return;
                            }
                        }

                        // 0x43 is handled like a NAK: the index steps back so that the same frame
                        // is sent on the next pass.
                        if(lastResponse == 0x43) {
                            if(frameIndex < 1) {
                                Logger.e("liusheng", "失败5");
                                EventBus.getDefault().post(new FirmUpdateMessage(-1));
                                return;
                            }
                            frameIndex--;
                            System.out.println("第" + (frameIndex+1) + "帧接收超时");
                        }

                        // On 0x15 the index also steps back by one, so the next pass resends the
                        // frame just sent. For example, if frame 5 is NAKed, frame 5 is sent again.
                        if(lastResponse == 0x15) {
                            if(frameIndex < 1) {
                                Logger.e("liusheng", "失败6");
                                EventBus.getDefault().post(new FirmUpdateMessage(-1));
                                return;
                            }
                            frameIndex--;
                            System.out.println("第" + (frameIndex + 1) + "帧NAK");
                        }
                        if(lastResponse == 0x1818) {
                            Logger.e("liusheng", "失败7");
                            EventBus.getDefault().post(new FirmUpdateMessage(-1));
                            return;
                        }

                        // Percentage of frames sent, rounded down: for example, frame 5 of 20
                        // gives 5 * 100 / 20 = 25.
                        progress = frameIndex * 100 / frameCount;
                        Logger.e("liusheng", "进度： " + progress);
                        EventBus.getDefault().post(new FirmUpdateMessage(progress));

                        if(!PLCState.getInstance().isOnUpdating()) {
                            Logger.e("liusheng", "失败8");
                            EventBus.getDefault().post(new FirmUpdateMessage(-1));
                            return;
                        }
                    } while (lastResponse != 0x06);
                }

                //3.发送EOT
                // The EOT byte 0x04 is sent repeatedly until the device replies 0x06; each send
                // waits for its own reply.
                while(true) {
                    lastResponse = 0;
                    // A single EOT byte 0x04, which fits in one BLE write.
                    sendPacket(new byte[] {0x04});

                    int timeout = 0;
                    while(lastResponse == 0 && PLCState.getInstance().isOnUpdating()) {
                        timeout++;
                        SystemClock.sleep(100);
                        if(timeout >= 100) {
                            Logger.e("liusheng", "失败9");
                            EventBus.getDefault().post(new FirmUpdateMessage(-1));
                            return;
                        }
                    }

                    if(!PLCState.getInstance().isOnUpdating()) {
                        Logger.e("liusheng", "失败10");
                        EventBus.getDefault().post(new FirmUpdateMessage(-1));
                        return;
                    }

                    if(lastResponse == 0x06) {
                        break;
                    }
                }

                //4.发送全零的结束帧
                while(true) {
                    lastResponse = 0;
                    // Closing block 0 with 128 zero bytes, framed and split into chunks the same
                    // way as the info frame.
                    byte[] header = new byte[]{0x01, 0, (byte) 0xFF};
                    byte [] block = new byte[128];
                    int crc = crc16(block, block.length);
                    byte [] crcBytes = new byte[]{
                            (byte) (crc >> 8),
                            (byte) (crc & 0x000000ff)
                    };
                    byte[] data = new byte[header.length + block.length + crcBytes.length];
                    System.arraycopy(header, 0, data, 0, header.length);
                    System.arraycopy(block, 0, data, header.length, block.length);
                    System.arraycopy(crcBytes, 0, data, header.length + block.length, crcBytes.length);

                    int i = 0;
                    for(i = 0; i < data.length/20; i++) {
                        byte[] chunk = new byte[20];
                        System.arraycopy(data, i*20, chunk, 0, 20);
                        sendPacket(chunk);
                        waitSendDone();
                    }

                    byte[] chunk = new byte[13];
                    System.arraycopy(data, i*20, chunk, 0, 13);
                    sendPacket(chunk);
                    System.out.println("传输结束符已发送");

                    int timeout = 0;
                    while(lastResponse == 0 && PLCState.getInstance().isOnUpdating()) {
                        timeout++;
                        SystemClock.sleep(100);
                        if(timeout >= 100) {
                            Logger.e("liusheng", "失败11");
                            EventBus.getDefault().post(new FirmUpdateMessage(-1));
                            return;
                        }
                    }

                    if(!PLCState.getInstance().isOnUpdating()) {
                        Logger.e("liusheng", "失败12");
                        EventBus.getDefault().post(new FirmUpdateMessage(-1));
                        return;
                    }

                    if(lastResponse == 0x06) {
                        break;
                    }
                }
                System.out.println("传输结束");
                // 101 marks success, apart from the progress values 0 to 100 and the failure value
                // -1.
                EventBus.getDefault().post(new FirmUpdateMessage(101));
                Logger.e("liusheng", "成功");
            }
        }).start();
    }

    /**
     * CRC-16 with polynomial 0x1021 and initial value 0 over the first size bytes. crcUpdateByte
     * shifts message bits into the register, so two extra zero bytes are fed at the end to push
     * the last 16 message bits through, which makes the result equal the usual CRC-16/XMODEM
     * value.
     */
    private static int crc16(byte [] data,int size) {
        int crc = 0;
        for (int i = 0 ; i < size ; ++i) {
            crc = crcUpdateByte(crc, data[i] & 0xFF);
        }
        crc = crcUpdateByte(crc, 0);
        crc = crcUpdateByte(crc, 0);
        return ( crc & 0xFFFF );
    }

    // 逐位移入一个字节的CRC16计算（多项式0x1021）
    private static int crcUpdateByte(int crc, int cbyte) {
        // Bit 8 is a sentinel: after eight left shifts it reaches bit 16 and ends the loop, so
        // exactly eight data bits are shifted in, most significant first.
        cbyte = 0x100 | cbyte;

        do {
            // Each pass moves the next data bit, now at bit 8 of cbyte, into bit 0 of crc; when a
            // bit leaves the 16-bit register into bit 16, the polynomial is XORed in. Higher bits
            // that pile up are dropped by the mask below.
            crc = crc << 1;
            cbyte = cbyte << 1;
            if ((cbyte & 0x100) != 0) {
                crc = crc + 1;
            }
            if ((crc & 0x10000) != 0) {
                crc = crc ^ 0x1021;
            }
        } while ((cbyte & 0x10000) == 0);

        crc &= 0xFFFF;

        return crc;
    }

    /**
     * index is 1-based: frame n holds image bytes (n-1)*128 to n*128-1, so index*128 must not
     * exceed bytes.length. The block number is the low byte of index, so 5 gives header 01 05 FA
     * and 256 wraps to 01 00 FF.
     */
    private static byte[] buildFrame(byte[] bytes, int index) {
        byte[] header = new byte[]{0x01, 0, (byte) 0xFF};
        header[1] = (byte) (index & 0x000000FF);
        header[2] = (byte) (header[1] ^ 0xFF);
        byte[] block = new byte[128];

        System.arraycopy(bytes, (index-1) * 128, block, 0, 128);

        int crc = crc16(block, block.length);
        byte [] crcBytes = new byte[]{
                (byte) (crc >> 8),
                (byte) (crc & 0x000000ff)
        };
        byte[] data = new byte[header.length + block.length + crcBytes.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(block, 0, data, header.length, block.length);
        System.arraycopy(crcBytes, 0, data, header.length + block.length, crcBytes.length);
        return data;

    }

    /**
     * Sets the flag itself, then sleeps in 100 ms steps until BleConnector clears it.
     */
    private static void waitSendDone() {
        writePending = true;
        while(writePending) {
            SystemClock.sleep(100);
        }
    }

    /**
     * Every write goes through BleConnector's shared instance; callers keep each write to at most
     * 20 bytes.
     */
    private static void sendPacket(byte[] cmd) {
        BleConnector.getInstance().writeBytes(cmd);
    }


}
