/*
 * Plays a list of lines one at a time by posting a Runnable on the view's own message queue.
 * start, pause, resume and reset change that schedule and the playing and paused flags, and
 * shownLines keeps the position between calls.
 */
package com.tormedex.ezuotang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 逐行播放文字的 TextView：start 后每隔 delayPlayTime 毫秒显示一行，全部显示后回调一次 onTextFinish
 */
public class XTextView extends TextView {

    public interface OnTextFinishListener {
        void onTextFinish();
    }

    private ArrayList<String> lines = new ArrayList<>();
    private int delayPlayTime;
    private int shownLines;
    private boolean playing;
    private boolean paused;
    private OnTextFinishListener onTextFinishListener;

    private final Runnable showNextLine = new Runnable() {
        @Override
        public void run() {
            if (shownLines < lines.size()) {
                // A newline goes before every line except the first, so the text builds up as
                // separate lines.
                append((shownLines > 0 ? "\n" : "") + lines.get(shownLines));
                shownLines++;
            }
            // With 3 lines and a 500 ms delay, lines appear at 500, 1000 and 1500 ms and the
            // finish callback runs at 1500; an empty list finishes after one delay.
            if (shownLines < lines.size()) {
                postDelayed(this, delayPlayTime);
            } else {
                playing = false;
                if (onTextFinishListener != null) {
                    onTextFinishListener.onTextFinish();
                }
            }
        }
    };

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        onTextFinishListener = listener;
    }

    public void setTextContents(ArrayList<String> lines) {
        // The list is kept by reference, so changing it during play changes what is shown.
        this.lines = lines;
    }

    public void setDelayPlayTime(int delayPlayTime) {
        this.delayPlayTime = delayPlayTime;
    }

    /**
     * "normal" 为左对齐，其他为居中
     */
    public void setTextAlignment(String alignment) {
        setGravity("normal".equals(alignment) ? Gravity.START : Gravity.CENTER_HORIZONTAL);
    }

    public void reset() {
        removeCallbacks(showNextLine);
        setText("");
        shownLines = 0;
        playing = false;
        paused = false;
    }

    public void start() {
        reset();
        playing = true;
        postDelayed(showNextLine, delayPlayTime);
    }

    public void pause() {
        // shownLines and the text are kept, so resume continues with the next line after one full
        // delay.
        removeCallbacks(showNextLine);
        playing = false;
        paused = true;
    }

    public void resume() {
        paused = false;
        playing = true;
        postDelayed(showNextLine, delayPlayTime);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }
}
