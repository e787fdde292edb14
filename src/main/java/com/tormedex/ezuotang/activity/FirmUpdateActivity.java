/*
 * Downloads a fixed firmware image, pads it to whole 128-byte blocks and passes it to
 * FirmwareUploader, while mirroring upload progress from FirmUpdateMessage events onto a circular
 * progress view. The start button works only while PLCState reports a paired device; it hides
 * itself and comes back only if the download fails. PLCState's updating flag is shared: the event
 * handler clears it on a -1 event, and the back-button guard reads it.
 */
package com.tormedex.ezuotang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.mode.FirmUpdateMessage;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.ezuotang.utils.ByteArrayUtils;
import com.tormedex.ezuotang.utils.FirmwareUploader;
import com.tormedex.ezuotang.view.CircleProgressBar;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirmUpdateActivity extends SimpleActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.cv_firm)
    private CircleProgressBar firmProgressView;
    @ViewInject(viewId = R.id.bt_firm_start)
    private Button startButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_firm_update);
        // Subscribes this activity so onDataSynEvent receives FirmUpdateMessage posts on the main
        // thread.
        registerEventBus();
        startButton.setOnClickListener(this);
    }

    /**
     * Decodes the progress value: 0 to 100 is drawn directly as a percentage, 101 shows the
     * restart hint, and -1 ends the update; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(FirmUpdateMessage msg) {
        int progress = msg.getProgress();
        if (progress >= 0 && progress <= 100) {
            firmProgressView.setProgress(progress);
        } else if (progress == 101) {
            firmProgressView.setHintText2("设备将会自动重启");
            firmProgressView.setHintText1("");
            showToast("");
        } else if (progress == -1) {
            // The hint reset and toast happen only if an update was running, but the updating flag
            // is cleared on every -1 event, which releases the back button.
            if (PLCState.getInstance().isOnUpdating()) {
                firmProgressView.setHintText1("");
                showToast("");
            }
            PLCState.getInstance().setOnUpdating(false);
        }
    }

    private void downloadFirmware() {
        String firmwareUrl = "https://api.service.example/files/EZT002_VER2.01.bin";
        if (TextUtils.isEmpty(firmwareUrl)) {
            return;
        }
        // The name is the last path segment, e.g. "a/b/EZT.bin" split on "/" gives "EZT.bin"; it
        // names both the saved file and the upload.
        String[] urlParts = firmwareUrl.split("/");
        final String name = urlParts[urlParts.length - 1];
        Logger.e("devlog", "   " + name);
        String dir = this.getFilesDir().getAbsolutePath();
        OkHttpUtils.get().url(firmwareUrl).build().execute(new FileCallBack(dir, name) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Shows the button again, which onClick hid, so the user can retry.
                startButton.setVisibility(View.VISIBLE);
                showToast("固件下载失败");
            }

            @Override
            public void onResponse(File response, int id) {
                saveFirmware(response, id);
            }

            // Reads the whole downloaded file into memory in 1024-byte chunks because the uploader
            // takes a byte array; any exception here is only printed.
            public void saveFirmware(File response, int id) {
                try {
                    FileInputStream fileInput = new FileInputStream(response);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = fileInput.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    fileInput.close();
                    byte[] content = baos.toByteArray();
                    Logger.e("devlog", content.length + "");
                    // firmware that is not a multiple of 128 bytes is padded with zeros to whole blocks
                    if (content.length % 128 != 0) {
                        // The pad is 128 minus the remainder, e.g. a 1000-byte image has remainder
                        // 104 and gets 24 zero bytes, reaching 1024, or 8 blocks; exact multiples
                        // skip this.
                        content = ByteArrayUtils.concat(content, new byte[128 - content.length % 128]);
                    }
                    FirmwareUploader.sendFirmware(content, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_firm_start) {
            // The button is hidden before the download starts, so it can't be pressed again while
            // the download runs.
            if (PLCState.getInstance().isPair()) {
                startButton.setVisibility(View.GONE);
                downloadFirmware();
            } else {
                ToastUtil.show(this, "请确定设备已连接");
            }
        }
    }

    private void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while an update is in progress, so the screen can't be left
        // mid-upload.
        if (!PLCState.getInstance().isOnUpdating()) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }
}
