/*
 * Draws a circular progress ring: a light grey full circle, then a blue arc swept clockwise from
 * the top in proportion to progress over maxProgress, then centered text. Setters store state and
 * request a redraw, and onDraw reads that state on every pass, reusing one Paint and one RectF.
 * The center shows hintText1 when non-empty, otherwise the progress as a percentage.
 */
package com.tormedex.ezuotang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
	@SuppressWarnings("unused")
	private static final String TAG = "CircleProgressBar";

	private final Context context;

	// 背景圆环的画笔
	private final Paint paint;

	// 圆弧宽度
	private final int arcStrokeWidth = 8;

	// 文字宽度
	private final int textStrokeWidth = 2;

	// 圆弧的四个点
	private final RectF arcBounds;

	// 圆环中央的提示信息
	private String hintText1;

	// 圆环下面的提示信息
	private String hintText2;

	// 进度条最大值
	private int maxProgress = 100;

	// 进度条当前进度
	private int progress = 0;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		arcBounds = new RectF();
		paint = new Paint();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The shorter side sets a square anchored top-left, so a non-square view still gets a
		// circle rather than an ellipse.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}
		// 设置画笔相关属性
		paint.setAntiAlias(true);
		// Color, stroke width and style are reset on each draw because the text drawing below
		// leaves the shared paint in FILL style with the text stroke width.
		paint.setColor(Color.rgb(233, 233, 233));
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(arcStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// 位置
		arcBounds.left = arcStrokeWidth / 2;
		// The inset of half the stroke keeps the centered 8px stroke inside the view; a 200px
		// square gives bounds 4 to 196.
		arcBounds.top = arcStrokeWidth / 2;
		arcBounds.right = width - arcStrokeWidth / 2;
		arcBounds.bottom = height - arcStrokeWidth / 2;

		// 背景圆弧
		canvas.drawArc(arcBounds, -90, 360, false, paint);

		// 进度圆弧
		paint.setColor(Color.parseColor("#6495ed"));
		// The sweep starts at -90 (twelve o'clock); progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(arcBounds, -90, ((float) progress / maxProgress) * 360, false, paint);

		// 文本信息
		if (!TextUtils.isEmpty(hintText1)) {
			paint.setStrokeWidth(textStrokeWidth);
			String curText = hintText1;
			// 设置画笔相关属性
			final int textSize = height / 8;
			paint.setTextSize(textSize);
			final int textWidth = (int) paint.measureText(curText, 0, curText.length());
			paint.setStyle(Paint.Style.FILL);
			// The measured width centers the text horizontally, and the baseline sits half the
			// text size below center; at height 200 the size is 25 and the baseline 112.
			canvas.drawText(curText, width / 2 - textWidth / 2, (height / 2) + (textSize / 2), paint);
		} else {
			paint.setStrokeWidth(textStrokeWidth);
			String curText = progress + "%";
			// 设置画笔相关属性
			final int textSize = height / 4;
			paint.setTextSize(textSize);
			final int textWidth = (int) paint.measureText(curText, 0, curText.length());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(curText, width / 2 - textWidth / 2, (height / 2) + (textSize / 2), paint);
		}

		// 文本信息
		if (!TextUtils.isEmpty(hintText2)) {
			paint.setStrokeWidth(textStrokeWidth);
			String curText = hintText2;
			// 设置画笔相关属性
			final int textSize = height / 16;
			paint.setTextSize(textSize);
			final int textWidth = (int) paint.measureText(curText, 0, curText.length());
			paint.setStyle(Paint.Style.FILL);
			// At height 200 the size is 12 and the baseline 156, below the ring's center.
			canvas.drawText(curText, width / 2 - textWidth / 2, (height * 3 / 4) + (textSize / 2), paint);
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * No redraw is requested here; the new maximum shows on the next invalidation, such as from
	 * setProgress.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * postInvalidate lets callers off the UI thread update progress, whereas setProgress uses
	 * invalidate and so belongs on the UI thread.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public String getHintText1() {
		return hintText1;
	}

	public void setHintText1(String hintText1) {
		this.hintText1 = hintText1;
		invalidate();
	}

	public String getHintText2() {
		return hintText2;
	}

	public void setHintText2(String hintText2) {
		this.hintText2 = hintText2;
		invalidate();
	}

}
