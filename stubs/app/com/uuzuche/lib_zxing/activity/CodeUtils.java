/*
 * Stand-in for android-zxingLibrary's CodeUtils: the callback that a QR picture decode reports to.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

public class CodeUtils {

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }
}
