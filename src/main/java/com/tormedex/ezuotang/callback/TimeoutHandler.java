/*
 * Tracks one command that is waiting for a device reply. startTimeout arms a delay of timeout
 * seconds on a main-thread Handler shared by every instance. Whichever of dispatchResult or that
 * delay comes first removes the object from BleConnector's pending list, while holding the lock on
 * that list.
 */
package com.tormedex.ezuotang.callback;

import android.os.Handler;
import android.os.Looper;

import com.tormedex.ezuotang.ble.receive.PacketDecoder;
import com.tormedex.ezuotang.utils.BleConnector;

/**
 * 一条等待设备应答的指令：应答到达时 onResult，超时（秒）时 stopTask；两者都先把自己移出待应答列表。
 */
public abstract class TimeoutHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private byte resultCode;
    private int timeout;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // stopTask runs only if this run did the removal, so a command that was already
            // answered does not also time out.
            if (remove()) {
                stopTask();
            }
        }
    };

    public void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void startTimeout() {
        // setTimeout must be called first; a value of 3 gives 3000 ms, and the long multiply keeps
        // large values from overflowing int.
        handler.postDelayed(timeoutTask, timeout * 1000L);
    }

    public void dispatchResult(PacketDecoder frame) {
        handler.removeCallbacks(timeoutTask);
        remove();
        onResult(frame);
    }

    private boolean remove() {
        synchronized (BleConnector.getPendingCommands()) {
            return BleConnector.getPendingCommands().remove(this);
        }
    }

    public abstract void onResult(PacketDecoder frame);

    public abstract void stopTask();
}
