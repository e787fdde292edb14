/*
 * Builds the BLE command frames for the PLC device and handles the frames it sends back.
 * handleIncoming switches on the first header byte to record pairing, battery, serial, firmware
 * and Bluetooth version data in PLCState. dispatchToListeners hands a reply to the first pending
 * TimeoutHandler whose result code matches it. After pairing, queryNextState walks the static
 * stepIndex through a fixed series of queries, sending each command only once the previous one is
 * answered, and both pairing paths reset stepIndex to 0 before starting it.
 */
package com.tormedex.ezuotang.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.tormedex.ezuotang.ble.receive.PacketDecoder;
import com.tormedex.ezuotang.ble.send.Frame;
import com.tormedex.ezuotang.callback.TimeoutHandler;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.mode.NotifyMessage;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.framelibrary.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * PLC 设备蓝牙指令
 */
public class PlcCommands {
    /**
     * Position in the post-pairing query series: 0 to 5 select a command, and 6 or more ends the
     * series.
     */
    private static int stepIndex = 0;

    /**
     * Shorthand for a command without payload, which passes null as data.
     */
    public static Frame buildCommand(byte cmd) {
        return buildCommandWithData(cmd, null);
    }

    /**
     * Every listed command byte is built the same way; the switch only rejects unlisted bytes, so
     * a byte such as 0x03 is logged and yields null.
     */
    public static Frame buildCommandWithData(byte cmd, byte[] data) {
        Frame frame;
        switch (cmd) {
            case 0x01:
                frame = Frame.create(cmd, data);
                break;
            case 0x02:
                frame = Frame.create(cmd, data);
                break;
            case 0x05:
                frame = Frame.create(cmd, data);
                break;
            case 0x06:
                frame = Frame.create(cmd, data);
                break;
            case 0x18:
                frame = Frame.create(cmd, data);
                break;
            case 0x26:
                frame = Frame.create(cmd, data);
                break;
            case 0x27:
                frame = Frame.create(cmd, data);
                break;
            case 0x28:
                frame = Frame.create(cmd, data);
                break;
            case 0x29:
                frame = Frame.create(cmd, data);
                break;
            case 0x30:
                frame = Frame.create(cmd, data);
                break;
            case 0x31:
                frame = Frame.create(cmd, data);
                break;
            case 0x33:
                frame = Frame.create(cmd, data);
                break;
            case 0x34:
                frame = Frame.create(cmd, data);
                break;
            default:
                Log.e("AppLog", "未知指令");
                frame = null;
        }
        return frame;
    }

    /**
     * 分发result
     */
    public static void dispatchToListeners(PacketDecoder frame) {
        for (TimeoutHandler listener : BleConnector.getPendingCommands()) {
            // An empty payload makes every listener skip, so nothing is dispatched for such a
            // frame.
            if (frame.getPayload().length == 0) {
                continue;
            }
            // For 0xC0 and 0xE0 frames, the first payload byte names the command being answered
            // and must equal the listener's result code.
            if (frame.getHeader()[0] == (byte) 0xC0 || frame.getHeader()[0] == (byte) 0xE0) {
                if (listener.getResultCode() != frame.getPayload()[0]) {
                    continue;
                }
                listener.dispatchResult(frame);
                return;
            }
            // The other reply headers map to fixed command codes: 0x67 to 0x27, 0x66 to 0x26, 0x71
            // to 0x29, 0x70 to 0x28 and 0x72 to 0x30. Only the first matching listener gets the
            // frame, then the method returns.
            if (frame.getHeader()[0] == 0X67) {
                if (listener.getResultCode() != 0x27) {
                    continue;
                }
                listener.dispatchResult(frame);
                return;
            }
            if (frame.getHeader()[0] == 0X66) {
                if (listener.getResultCode() != 0x26) {
                    continue;
                }
                listener.dispatchResult(frame);
                return;
            }
            if (frame.getHeader()[0] == 0X71) {
                if (listener.getResultCode() != 0x29) {
                    continue;
                }
                listener.dispatchResult(frame);
                return;
            }
            if (frame.getHeader()[0] == 0X70) {
                if (listener.getResultCode() != 0x28) {
                    continue;
                }
                listener.dispatchResult(frame);
                return;
            }
            if (frame.getHeader()[0] == 0X72) {
                if (listener.getResultCode() != 0x30) {
                    continue;
                }
                listener.dispatchResult(frame);
                return;
            }
        }
    }

    public static PacketDecoder handleIncoming(PacketDecoder frame) {
        // Headers not listed below are ignored, and the same frame object is returned in every
        // case.
        byte payloadType = frame.getHeader()[0];
        switch (payloadType) {
            case (byte) 0xC0:
                // 响应配对指令
                handlePairReply(frame);
                break;
            case (byte) 0xE0:
                // 设备端发起的消息
                handleDeviceFrame(frame);
                break;
            case 0x67:
                // Acts only while the device is not yet marked paired and a key exists: the first
                // such 0x67 sets pair, posts RE_BIND_SUCCESS and restarts the query series from
                // step 0.
                if (!PLCState.getInstance().isPair() && BleConnector.getInstance().getKey() != null) {
                    PLCState.getInstance().setPair(true);
                    Logger.i("AppLog", "设备连接成功");
                    EventBus.getDefault().post(new NotifyMessage("RE_BIND_SUCCESS"));
                    stepIndex = 0;
                    queryNextState();
                }
                break;
            case 0X69:
                // The payload becomes the connection key, and a 0x02 status query follows at once.
                BleConnector.getInstance().setKey(frame.getPayload());
                sendStatusQuery();
                break;
            case 0x66:
                //查询电量
                PLCState.getInstance().setElectric_level(frame.getPayload()[0]);
                break;
            case 0x70:
                //查询序列号
                PLCState.getInstance().setSerial_number(ByteArrayUtils.toHexString(frame.getPayload()));
                break;
            case 0x71:
                //查询固件版本号
                Logger.e("AppLog", "固件版本");
                PLCState.getInstance().setFirm_ver(ByteArrayUtils.bytesToAscii(frame.getPayload()));
                break;
            case 0X72:
                //查询蓝牙版本号
                EventBus.getDefault().post(frame);
                // The first two payload bytes are joined with a dot, for example {2, 0} gives
                // "2.0"; the frame is posted on EventBus before this update.
                PLCState.getInstance().setBle_ver(frame.getPayload()[0] + "." + frame.getPayload()[1]);
                break;

        }
        return frame;
    }


    /**
     * 处理配对命令的响应
     */
    public static void handlePairReply(PacketDecoder frame) {
        byte subCommand = frame.getPayload()[0];
        switch (subCommand) {
            case 0x02:
                // The busy flag makes this one-shot: the first 0x02 reply pairs and uploads, and
                // later ones are ignored while busy stays true.
                if (!BleConnector.getInstance().busy) {
                    PLCState.getInstance().setPair(true);   // 更新PLC配对状态
                    stepIndex = 0;
                    BleConnector.getInstance().busy = true;
                    // The upload runs asynchronously and the query series below starts without
                    // waiting for it; BIND_SUCCESS is posted only if the server answers with
                    // success 0.
                    HttpApi.bindUp( //上传设备信息
                            ByteArrayUtils.toHexDashString(BleConnector.getInstance().getKey()),
                            BleConnector.getInstance().getPairKey(),
                            BleConnector.getInstance().getDeviceAddress(),
                            "2.0",
                            "EZT002_VER2.00",
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Logger.e("AppLog", e.toString());
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Logger.e("AppLog", response);
                                    NormalNetData data = new Gson().fromJson(response, NormalNetData.class);
                                    if (data.getSuccess() == 0) {
                                        EventBus.getDefault().post(new NotifyMessage("BIND_SUCCESS"));
                                    }
                                }
                            });
                    queryNextState();
                }
                break;
        }
    }

    /**
     * 设备端发起的消息, 目前不做处理
     */
    public static void handleDeviceFrame(PacketDecoder frame) {
        byte command = frame.getPayload()[0];
        switch (command) {
            default:
                break;
        }
    }


    public static void sendStatusQuery() {
        // Sent with sendPacket, so no TimeoutHandler waits for its reply; the answer arrives
        // through handleIncoming.
        BleConnector.getInstance().sendPacket(buildCommand((byte) 0x02));
    }

    private static void queryNextState() {
        TimeoutHandler listener = new TimeoutHandler() {
            @Override
            public void onResult(PacketDecoder frame) {
                // An answered step advances the index and sends the next command, so the series
                // chains itself through callbacks.
                stepIndex += 1;
                queryNextState();
            }

            @Override
            public void stopTask() {
                // stopTask leaves stepIndex unchanged, so the same step's command is sent again.
                queryNextState();
            }
        };

        // The order is 0x27, then 0x31 carrying the current date and time, then 0x26, 0x28, 0x30
        // and 0x29; at step 6 the collected values are logged and the chain stops.
        switch (stepIndex) {
            case 0:

                BleConnector.getInstance().sendCommand(buildCommand((byte) 0x27), 2, listener);
                break;
            case 1:
                BleConnector.getInstance().sendCommand(buildCommandWithData((byte) 0x31,
                        TimeUtils.getCurrentDateTime()), 2, listener);
                break;
            case 2:

                BleConnector.getInstance().sendCommand(buildCommand((byte) 0x26), 2, listener);
                break;
            case 3:

                BleConnector.getInstance().sendCommand(buildCommand((byte) 0x28), 2, listener);
                break;
            case 4:

                BleConnector.getInstance().sendCommand(buildCommand((byte) 0x30), 2, listener);
                break;
            case 5:
                BleConnector.getInstance().sendCommand(buildCommand((byte) 0x29), 2, listener);
                break;
            default:
                Logger.e("AppLog", "电量:" + PLCState.getInstance().getElectric_level());
                Logger.e("AppLog", "蓝牙版本:" + PLCState.getInstance().getBle_ver());
                Logger.e("AppLog", "固件版本:" + PLCState.getInstance().getFirm_ver());
                Logger.e("AppLog", "序列号:" + PLCState.getInstance().getSerial_number());
                break;
        }
    }
}
