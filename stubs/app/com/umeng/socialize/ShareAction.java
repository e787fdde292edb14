/*
 * Stand-in for Umeng Share (a share service no registry serves): the members the app calls.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Hands the share on to WeChat with an ACTION_SEND intent and reports the outcome to the listener.
 */
public class ShareAction {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private final Activity activity;
    private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE);
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
        intent.setType("text/plain");
    }

    public ShareAction withText(String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        intent.putExtra(Intent.EXTRA_TEXT, web.toText());
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.asFile()));
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                try {
                    activity.startActivity(intent);
                    // Reports success as soon as WeChat opens, where Umeng reports onResult after
                    // the share returns; onCancel is never called here.
                    listener.onResult(platform);
                } catch (ActivityNotFoundException e) {
                    listener.onError(platform, e);
                }
            }
        });
    }
}
