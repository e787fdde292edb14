/*
 * Base request callback that shows a blank loading dialog from onBefore until onAfter and forwards
 * results to the subclass's onSuccess and onFailure, passing the request id through unchanged.
 */
package com.tormedex.ezuotang.callback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.tormedex.ezuotang.utils.DialogUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 请求进行时显示加载框的回调：HTTP 2xx 交给 onSuccess，其余交给 onFailure
 */
public abstract class LoadingCallback extends StringCallback {

    private final Context context;
    private Dialog loadingDialog;

    public LoadingCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onBefore(Request request, int id) {
        // The dialog is skipped when the context is not an Activity or the Activity is finishing,
        // since a dialog needs a live window to attach to.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = DialogUtils.showBlankLoading(context);
        }
    }

    @Override
    public void onAfter(int id) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that a repeated onAfter does nothing.
            loadingDialog = null;
        }
    }

    @Override
    public void onResponse(String response, int id) {
        onSuccess(response, id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(call, e, id);
    }

    public abstract void onSuccess(String response, int id);

    public abstract void onFailure(Call call, Exception e, int id);
}
