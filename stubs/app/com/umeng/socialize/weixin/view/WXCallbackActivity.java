/*
 * Stand-in for Umeng Share's WeChat callback activity: WeChat returns here after a share; the
 * stand-in reports shares when they are handed on, so it only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
