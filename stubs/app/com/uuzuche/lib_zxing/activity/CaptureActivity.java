/*
 * Stand-in for android-zxingLibrary's CaptureActivity, the camera scanner (a device, not rebuilt):
 * with no camera to scan from it answers result_type 2, a failed scan, and finishes.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("result_type", 2).putExtra("result_string", ""));
        finish();
    }
}
