/*
 * Builds and shows dialogs: loading dialogs from R.layout.dialog_loading with the loading_dialog
 * style, a plain message alert, and an update prompt that opens a download link. Every method
 * shows its dialog before returning, and the two loading builders return it so the caller can
 * dismiss it.
 */
package com.tormedex.ezuotang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormedex.ezuotang.R;

/**
 * Dialog Build类
 *
 */
public class DialogUtils {


    /**
     * 获取加载 Dialog，展示指定文字
     * @param context 上下文
     * @param msg 展示的文字
     * @param isCancel 是否可取消
     */
    public static Dialog showLoading(Context context, String msg, boolean isCancel) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tvDialog = (TextView) v.findViewById(R.id.tv_dialog);
        tvDialog.setText(msg);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

        // A touch outside never closes the dialog; the back key closes it only when isCancel is
        // true.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(v);
        loadingDialog.show();

        loadingDialog.setCancelable(isCancel);
        return loadingDialog;
    }

    /**
     * 获取加载 Dialog，不设置文字
     * @param context 上下文
     */
    public static Dialog showBlankLoading(Context context) {
        // The text view keeps whatever the layout defines, and the user cannot cancel this dialog
        // at all.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(v);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }

    /**
     * 获取展示 信息条目 Dialog
     * @param context 上下文
     * @param info 展示的信息
     */
    public static void showAlert(Context context, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(info);
        // A null listener still closes the dialog when the button is tapped.
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    /**
     * 获取新版本更新 Dialog
     * @param context 上下文
     * @param type 为1时隐藏取消按钮
     * @param downloadUrl 下载连接
     */
    public static void  showUpdateDialog(Context context, int type, String downloadUrl) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        View tvCancel = v.findViewById(R.id.tv_dialog_cancel);
        // Type 1 hides cancel, and the dialog is not cancelable, so the update button is the only
        // way forward.
        if(type == 1) {
            tvCancel.setVisibility(View.GONE);
        }
        View tvUpdate = v.findViewById(R.id.tv_dialog_update);

        final Dialog alert = new Dialog(context, R.style.loading_dialog);
        alert.setContentView(v);
        alert.show();

        alert.setCancelable(false);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens downloadUrl in whatever app handles ACTION_VIEW; the dialog itself stays
                // open.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
                context.startActivity(intent);
            }
        });
    }

}
