/*
 * Alert dialog whose whole layout is built in code: a vertical column of title, content text, a
 * frame for a custom view, and a row holding the cancel and confirm buttons. Each setter changes
 * one of these views and returns this for chaining. The click handlers read the listener fields
 * only when a button is tapped.
 */
package com.tormedex.framelibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容、自定义视图、取消与确认按钮。设置方法可在 show() 之后调用，视图随之更新。
 * 设了按钮监听器后由监听器负责关闭对话框，否则点击按钮直接关闭。
 */
public class SweetAlertDialog extends Dialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView titleText;
    private final TextView contentText;
    private final FrameLayout customLayout;
    private final Button cancelButton;
    private final Button confirmButton;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;

    public SweetAlertDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(context);
        // The title starts visible with empty text, while content and cancel start hidden; confirm
        // alone shows "OK" until setConfirmText is called.
        titleText.setGravity(Gravity.CENTER);
        contentText = new TextView(context);
        contentText.setGravity(Gravity.CENTER);
        contentText.setVisibility(View.GONE);
        customLayout = new FrameLayout(context);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        // Width 0, height -2 (WRAP_CONTENT) and weight 1 make the shown buttons split the row
        // equally, so with cancel GONE, confirm takes the whole width.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(titleText);
        root.addView(contentText);
        root.addView(customLayout);
        root.addView(buttons);
        setContentView(root);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so if it is null at that moment the dialog simply
                // dismisses, whatever was set before.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText.setText(text);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog hideTitle() {
        // setTitleText makes the title visible again.
        titleText.setVisibility(View.GONE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText.setText(text);
        contentText.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCustomView(View view) {
        // Any earlier custom view is removed first, so only one is shown; the new view must have
        // no parent, or addView throws IllegalStateException.
        customLayout.removeAllViews();
        customLayout.addView(view);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        // Setting the cancel text also makes the cancel button visible.
        return showCancelButton(true);
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        // Hiding cancel lets confirm fill the row through the layout weights.
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }
}
