/*
 * Shows a business card filled from two server requests and lets the user save or share it as an
 * image. initData sends the card request and the avatar request independently. Each response is
 * parsed with Gson and applied only when its success code is 0 and the activity is still alive, so
 * the two can land in either order. The save and share buttons both draw the on-screen card into a
 * bitmap through captureCard. They then either write it to external storage and the gallery
 * through saveBitmap, or hand it to the share action for WeChat.
 */
package com.tormedex.ezuotang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.mode.BusDataInfo;
import com.tormedex.ezuotang.mode.HeadDataInfo;
import com.tormedex.ezuotang.utils.DialogUtils;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

/**
 * 名片界面
 */

public class BusActivity extends SimpleActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.tv_bus_name)
    private TextView nameText;
    @ViewInject(viewId = R.id.tv_bus_position)
    private TextView positionText;
    @ViewInject(viewId = R.id.tv_bus_save)
    private TextView saveText;
    @ViewInject(viewId = R.id.tv_bus_share)
    private TextView shareText;
    @ViewInject(viewId = R.id.tv_bus_mobile)
    private TextView mobileText;
    @ViewInject(viewId = R.id.tv_bus_mechanism)
    private TextView mechanismText;
    @ViewInject(viewId = R.id.tv_bus_company)
    private TextView companyText;
    @ViewInject(viewId = R.id.iv_bus_company)
    private ImageView companyLogo;
    @ViewInject(viewId = R.id.civ_bus_head)
    private CircleImageView headAvatar;
    @ViewInject(viewId = R.id.cv_bus_card)
    private CardView cardView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_bus);

        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setMidTitle(Color.WHITE, "我的名片", null);

        // The request is asynchronous and a failure is ignored, so on error the card keeps
        // whatever the layout shows.
        HttpApi.getUserBusInfo(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                BusDataInfo busDataInfo = gson.fromJson(response, BusDataInfo.class);
                // A success code of 0 means the payload is usable; any other code, or a screen
                // already closed, leaves the card as laid out.
                if (0 == busDataInfo.getSuccess() && !isDestroyed()) {
                    BusDataInfo.BusData data = busDataInfo.getData();
                    BusDataInfo.BusData.UserBean user = data.getUser();

                    nameText.setText(user.getB_name());
                    mobileText.setText(user.getB_mobile());
                    mechanismText.setText(user.getB_mechanism_name());
                    positionText.setText(user.getB_position_name());
                    companyText.setText(user.getB_company_name());

                    // The logo path from the company record is appended to a fixed base address
                    // ending in a slash, so a relative path such as "logo/a.png" becomes the base
                    // followed by "logo/a.png".
                    String logo = "https://api.service.example/" + data.getCompan().getB_icon_url();
                    Glide.with(BusActivity.this).load(logo).into(companyLogo);
                }
            }
        });

        // The buttons are wired right after the request is sent, so they work before either
        // response arrives, and a capture then shows whatever the card holds at that moment.
        shareText.setOnClickListener(this);
        saveText.setOnClickListener(this);

        // This request is independent of the card request, and its data field is handed straight
        // to Glide as the image source.
        HttpApi.getHeadPortrait(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Logger.e("devuser", response);
                Gson gson = new Gson();
                HeadDataInfo headInfo = gson.fromJson(response, HeadDataInfo.class);
                if (0 == headInfo.getSuccess() && !isDestroyed()) {
                    Glide.with(BusActivity.this).load(headInfo.getData()).into(headAvatar);
                }
            }
        });
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * 将View转化为Bitmap
     *
     * @param mCardView cardview
     * @return 名片Bitmap
     */
    public Bitmap captureCard(CardView mCardView) {
        // The bitmap takes the view's current laid-out size, so the card must already be measured,
        // because a zero width or height makes createBitmap throw. RGB_565 uses two bytes per
        // pixel and has no alpha channel, so transparent areas are not kept.
        Bitmap bitmap = Bitmap.createBitmap(
                mCardView.getWidth(),
                mCardView.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the card and its children as they appear now, without a new layout pass.
        mCardView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes a JPEG copy to the root of external storage and adds it to the gallery; IO failures
     * are printed and reported to the caller as false.
     */
    public boolean saveBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, and the whole compressed image is held in
        // memory before any file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The millisecond clock makes each name distinct, so repeated saves do not overwrite one
        // another.
        String imageFileName = "card" + System.currentTimeMillis() + ".jpeg";

        File file = new File(Environment.getExternalStorageDirectory(), imageFileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            // This runs after the bytes are written, because insertImage reads the file at this
            // path into the media store. The broadcast then asks the media scanner to index the
            // file itself.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), imageFileName, null);
            getApplicationContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // the stream is null when the file could not be opened
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void shareBitmap(Bitmap bitmap)
    {
        // The share carries the bitmap itself plus fixed text; only a successful result is
        // reported, while start, error and cancel give no feedback.
        UMImage thumb = new UMImage(this, bitmap);
        new ShareAction(this)
                .withText("分享")
                .withMedia(thumb)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ToastUtil.show(EApplication.getInstance(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }
                }).share();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_bus_share:
                // Every tap makes a fresh capture, so the shared image matches the card's current
                // content.
                shareBitmap(captureCard(cardView));
                break;
            case R.id.tv_bus_save:
                // The save runs on the UI thread, so the alert appears only after the write has
                // returned, and tells whether it succeeded.
                DialogUtils.showAlert(BusActivity.this, saveBitmap(captureCard(cardView)) ? "名片已保存在文件夹" : "名片保存失败");
                break;
            default:
                break;
        }
    }
}
