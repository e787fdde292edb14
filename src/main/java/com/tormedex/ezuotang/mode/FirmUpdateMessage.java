/*
 * Immutable event object carrying one progress value, set once in the constructor.
 */
package com.tormedex.ezuotang.mode;

/**
 * 固件升级进度：0~100 进度，101 完成，-1 失败
 */
public class FirmUpdateMessage {

    private final int progress;

    public FirmUpdateMessage(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
