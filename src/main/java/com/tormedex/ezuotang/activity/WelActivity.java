/*
 * Splash screen with no title bar: it goes full screen, then after WELCOME_TIME milliseconds opens
 * MainWebActivity and finishes itself.
 */
package com.tormedex.ezuotang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tormedex.ezuotang.R;
import com.tormedex.framelibrary.base.SimpleActivity;

/**
 * 欢迎页：稍后打开网页主页 MainWebActivity
 */
public class WelActivity extends SimpleActivity {

    private static final int WELCOME_TIME = 1500;
    /**
     * Created while the activity is built, so the posted Runnable runs on that same thread.
     */
    private final Handler handler = new Handler();
    private final Runnable openMainWeb = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(WelActivity.this, MainWebActivity.class));
            finish();
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_wel);
        setFullScreen();
        handler.postDelayed(openMainWeb, WELCOME_TIME);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending launch, so leaving the splash within 1500 ms does not open the main
        // page later.
        handler.removeCallbacks(openMainWeb);
        super.onDestroy();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }
}
