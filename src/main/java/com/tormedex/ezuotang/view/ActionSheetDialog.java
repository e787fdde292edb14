/*
 * Bottom sheet built in code. builder creates the layout, the title row and the Dialog,
 * addSheetItem appends tappable rows, and show appends a cancel row and displays the sheet. Calls
 * are chained, and builder must run first because the other methods use the views it makes.
 */
package com.tormedex.ezuotang.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项列表，带取消项；点击一项后回调并关闭
 */
public class ActionSheetDialog {

    public enum ItemColor {
        /**
         * Parsed once when the enum loads; Blue is the only color.
         */
        Blue(Color.parseColor("#037BFF"));

        private final int color;

        ItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;
    private TextView title;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setVisibility(View.GONE);
        content.addView(title);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        // Gravity BOTTOM pins the window to the lower edge of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setTitleShow(boolean show) {
        title.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, ItemColor color, final OnItemClickListener listener) {
        // The index is the child count at the time of adding, and the title row is child 0 even
        // when hidden, so the first item reports 1 and the second reports 2.
        final int which = content.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(color.color);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 30, 0, 30);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is called without a null check, so it must not be null; the dialog
                // closes after it returns.
                listener.onItemClick(which);
                dialog.dismiss();
            }
        });
        content.addView(item);
        return this;
    }

    public void show() {
        // The cancel row is added here, so all items must be added before show; an item added
        // afterwards would sit below cancel.
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, 30, 0, 30);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(cancel);
        dialog.show();
    }
}
