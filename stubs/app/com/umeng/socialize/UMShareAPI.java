/*
 * Stand-in for Umeng Share (a share service no registry serves): the members the app calls.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * The share is reported when it is handed on, so a returning result has nothing left to do.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
