/*
 * Drives a timed detection screen that steps through eight body areas, each shown first as a video
 * clip and then as two typewriter text blocks over a background image, while plotting incoming
 * device samples on a scrolling line chart. Every step is a handler message whose arg1 is the next
 * value of messageSeq, queued by sendStepDelayed. The next step is queued when a video completes
 * or fails, when both text views report done, or by the finish timer. EventBus packets start the
 * sequence on the first attached reading, pause and resume playback when the device detaches, and
 * feed the chart. After the last area the device is told to abort and a report is requested before
 * the screen closes.
 */
package com.tormedex.ezuotang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.mode.CustomerData;
import com.tormedex.ezuotang.mode.NormalNetData;
import com.tormedex.ezuotang.mode.RealDataMessage;
import com.tormedex.ezuotang.utils.BleConnector;
import com.tormedex.ezuotang.utils.DialogUtils;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.ezuotang.utils.RandomUrl;
import com.tormedex.ezuotang.utils.RealDataUtils;
import com.tormedex.ezuotang.view.XTextView;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.DensityUtils;
import com.tormedex.framelibrary.util.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetectionActivity extends SimpleActivity {

    @ViewInject(viewId = R.id.rl_detection_x1)
    private RelativeLayout pointLayout;
    @ViewInject(viewId = R.id.rl_detection_line)
    private RelativeLayout lineLayout;
    @ViewInject(viewId = R.id.line_real)
    private LineChart mChart;
    @ViewInject(viewId = R.id.tv_detection_info)
    private TextView infoText;
    @ViewInject(viewId = R.id.tv_detection_get)
    private TextView getTextView;
    @ViewInject(viewId = R.id.xt_detection_1)
    private XTextView titleText;
    @ViewInject(viewId = R.id.xt_detection_2)
    private XTextView bodyText;
    @ViewInject(viewId = R.id.ll_detection_detail)
    private LinearLayout detailLayout;
    @ViewInject(viewId = R.id.vv_detection)
    private VideoView videoView;
    @ViewInject(viewId = R.id.iv_detection_bg)
    private ImageView backgroundView;

    /**
     * Read from the "id" extra; replaced by the customer's b_id when a "new_info" extra is
     * present. A value of 0 makes uploadAndFinish close without a request.
     */
    private int recordId;
    private int payUserId;

    /**
     * One counter is shared by the title and body text views, so it fires only after both have
     * finished.
     */
    private TextFinishCounter textFinishListener;
    private Dialog detachDialog;
    private LineData mData;
    private LineDataSet set1;
    /**
     * Set by the first attached data packet. Detach counting and reattach handling only run once
     * it is true.
     */
    private boolean isStart;

    /**
     * Odd codes show an area's video and even codes run its text scan. They match messageSeq, so
     * the sequence is 1, 2, ... 16, then 17 (finish) and 18 (report). Each advance relies on
     * messageSeq having been reset to 0 before step 1.
     */
    private static final int PULSE_SHOW = 1;
    private static final int MUSCLE_SHOW = 3;
    private static final int MERIDIAN_SHOW = 5;
    private static final int BONE_SHOW = 7;
    private static final int HEART_SHOW = 9;
    private static final int GUTS_SHOW = 11;
    private static final int LUNG_SHOW = 13;
    private static final int NERVE_SHOW = 15;
    private static final int PULSE_SCAN = 2;
    private static final int MUSCLE_SCAN = 4;
    private static final int MERIDIAN_SCAN = 6;
    private static final int BONE_SCAN = 8;
    private static final int HEART_SCAN = 10;
    private static final int GUTS_SCAN = 12;
    private static final int LUNG_SCAN = 14;
    private static final int NERVE_SCAN = 16;
    private static final int FINISH = 17;
    private static final int CHECK_CONNECTION = 18;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.e("DetectionActivity", "now:  " + msg.arg1);
            switch (msg.arg1) {
                case PULSE_SHOW:
                    showDetectingLabel("脉象");
                    showVideoPhase(R.raw.maixiang);
                    break;
                case PULSE_SCAN:
                    showPulseStart();
                    break;
                case MUSCLE_SHOW:
                    showDetectingLabel("肌肉");
                    showVideoPhase(R.raw.jirou);
                    break;
                case MUSCLE_SCAN:
                    showMuscleStart();
                    break;
                case MERIDIAN_SHOW:
                    showDetectingLabel("经络");
                    showVideoPhase(R.raw.jingluo);
                    break;
                case MERIDIAN_SCAN:
                    showMeridianStart();
                    break;
                case BONE_SHOW:
                    showDetectingLabel("骨骼");
                    showVideoPhase(R.raw.guge);
                    break;
                case BONE_SCAN:
                    showBoneStart();
                    break;
                case HEART_SHOW:
                    showDetectingLabel("心脏");
                    showVideoPhase(R.raw.xinzang);
                    break;
                case HEART_SCAN:
                    showHeartStart();
                    break;
                case GUTS_SHOW:
                    showDetectingLabel("肠胃");
                    showVideoPhase(R.raw.changwei);
                    break;
                case GUTS_SCAN:
                    showGutsStart();
                    break;
                case LUNG_SHOW:
                    showDetectingLabel("肺");
                    showVideoPhase(R.raw.fei);
                    break;
                case LUNG_SCAN:
                    showLungStart();
                    break;
                case NERVE_SHOW:
                    showDetectingLabel("神经");
                    showVideoPhase(R.raw.shenjing);
                    break;
                case NERVE_SCAN:
                    showNerveStart();
                    break;
                // Step 17 queues step 18 after 4000 ms, so the finish screen stays up for about
                // four seconds before the report request.
                case FINISH:
                    BleConnector.getInstance().sendAbort();
                    infoText.setText("");
                    showFinishScreen();
                    sendStepDelayed(4000);
                    break;
                case CHECK_CONNECTION:
                    uploadAndFinish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Incremented before each send, so it holds the last step queued, not the step currently
     * shown.
     */
    private int messageSeq = 0;
    /**
     * Next chart x position minus one. initChart seeds one entry, so real samples start at x = 2.
     */
    private int enterIndex = 0;
    /**
     * Divisor for scaling raw samples onto the chart's ±350 axis; see onDataSynEvent.
     */
    private int maxValue = 5000;
    /**
     * Counts detached packets since the last trigger. Attached packets do not reset it.
     */
    private int detachCount = 0;
    /**
     * Set only when a detach paused a playing video, so a reattach restarts only a video that was
     * actually interrupted.
     */
    private boolean resumeVideo = false;
    /**
     * Despite the name, true means the reattach for the current attached period has already run. A
     * detach trigger sets it back to false so the next attached packet resumes playback.
     */
    private boolean textPaused = false;
    /**
     * Gates onDataSynEvent. It is only set when sendPing succeeds and is cleared at the finish
     * step.
     */
    private boolean dataListening = false;

    /**
     * A recordId of 0 means no record to report on, so the screen closes without a request. A
     * reply with success 0 returns the report URL; any other value, or a failed request, just
     * closes.
     */
    private void uploadAndFinish() {
        if (recordId != 0) {
            HttpApi.createReport(recordId + "", payUserId + "", new LoadingCallback(this) {
                @Override
                public void onFailure(Call call, Exception e, int id) {
                    finish();
                }

                @Override
                public void onSuccess(String response, int id) {
                    NormalNetData data = new Gson().fromJson(response, NormalNetData.class);
                    if (data.getSuccess() == 0) {
                        returnReport();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_detection);
        setFullScreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When the ping fails but the app still records a connection, the sequence starts at once
        // without data, so no chart samples or detach handling follow.
        recordId = getIntent().getIntExtra("id", 0);
        payUserId = getIntent().getIntExtra("pay_useId", 0);
        CustomerData customer = (CustomerData) getIntent().getSerializableExtra("new_info");
        if (customer != null) {
            recordId = customer.getB_id();
        }
        // Registered before the ping so that packets answering it are not missed. They are dropped
        // anyway until dataListening becomes true.
        registerEventBus();
        initChart();
        initVideoView();
        // Must exist before any step runs, because showTitleText and showBodyText attach it to the
        // views.
        textFinishListener = new TextFinishCounter();
        // On success nothing is queued here. Step 1 is queued by the first attached packet in
        // onDataSynEvent.
        if (BleConnector.getInstance().sendPing()) {
            dataListening = true;
        } else {
            if (AppPreferences.bleConnected) {
                messageSeq = 0;
                sendStepDelayed(0);
            } else {
                DialogUtils.showAlert(this, "设备断开，请重新连接！");
            }
        }
    }

    /**
     * Fills the parent on all four sides. The completion and error listeners are what move the
     * sequence from each odd video step to its even text step.
     */
    private void initVideoView() {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(p);
        // Returning true marks the error handled, so MediaPlayer does not call the completion
        // listener; a failed video advances the step here instead.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                sendStepDelayed(0);
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sendStepDelayed(0);

            }
        });
    }

    /**
     * Requests a change only when the current request differs, so repeated calls do not re-request
     * the same orientation.
     */
    private void setPortrait() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setLandscape() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    //推进到下一个检测步骤
    private void sendStepDelayed(int delay) {
        Message message = handler.obtainMessage();
        messageSeq++;
        message.arg1 = messageSeq;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id, then starts
     * playback right away.
     */
    private void playRawVideo(int resId) {
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + resId);
        videoView.setVideoURI(video);
        videoView.start();
    }

    /**
     * reset runs before the new lines are set, so any previous step's text is cleared. Playback
     * does not begin here; the caller calls start once both views are configured.
     */
    private void showTitleText(String titleString) {
        ArrayList<String> lyrics = splitLines(titleString);
        // Re-set on every step. The listener instance is the same each time, so the done count
        // carries across steps.
        titleText.setOnTextFinishListener(textFinishListener);
        titleText.reset();
        titleText.setTextContents(lyrics);
        titleText.setDelayPlayTime(500);//设置延迟播放的时间
        titleText.setTextAlignment("normal");
        // Opaque green in ARGB.
        titleText.setTextColor(0xff00ff00);
    }

    private void showBodyText(String bodyString) {
        ArrayList<String> lyrics = splitLines(bodyString);
        bodyText.setOnTextFinishListener(textFinishListener);
        bodyText.reset();
        bodyText.setTextContents(lyrics);
        bodyText.setDelayPlayTime(500);//设置延迟播放的时间
        bodyText.setTextAlignment("normal");
        bodyText.setTextColor(0xff00ff00);
    }

    /**
     * Values are in dp and are converted to pixels. The cast requires pointLayout's parent to be a
     * LinearLayout. The right and bottom margins are always set to zero.
     */
    private void setPointLayoutMargin(int left, int top) {
        // 整体对齐控制
        LinearLayout.LayoutParams pointLayoutParams = (LinearLayout.LayoutParams) pointLayout.getLayoutParams();
        pointLayoutParams.setMargins((int) DensityUtils.dp2px(left, this), (int) DensityUtils.dp2px(top, this), 0, 0);
        pointLayout.setLayoutParams(pointLayoutParams);
    }

    private void setLineLayoutMargin(int left, int top) {
        // 整体对齐控制
        LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) lineLayout.getLayoutParams();
        lineLayoutParams.setMargins((int) DensityUtils.dp2px(left, this), (int) DensityUtils.dp2px(top, this), 0, 0);
        lineLayout.setLayoutParams(lineLayoutParams);
    }

    /**
     * Portrait margins: point block 90 dp left, 100 dp top; line block 50 dp left, 80 dp top.
     */
    private void applyPortraitLayout() {
        setPointLayoutMargin(90, 100);
        setLineLayoutMargin(50, 80);
    }

    /**
     * Landscape keeps the same 90 dp left for the point block and moves the line block to 250 dp
     * left. Both tops drop to 15 dp.
     */
    private void applyLandscapeLayout() {
        setPointLayoutMargin(90, 15);
        setLineLayoutMargin(250, 15);
    }

    /**
     * The user id and token come from AppPreferences, and b_userid carries recordId. For example,
     * recordId 42 gives "...&b_userid=42" followed by the random query.
     */
    private void returnReport() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.app.example/app").append("/report/html/report.html?userid=").append(AppPreferences.getInstance().getUserId())
                .append("&token=").append(AppPreferences.getInstance().getToken())
                .append("&b_userid=").append(recordId)
                .append(RandomUrl.appendRandomQuery("&"));
        Intent intent = new Intent();
        intent.putExtra("url", sb.toString());
        // The caller reads RESULT_DETECTION_OK and the "url" extra. The random query part is
        // appended last, after b_userid.
        setResult(MainWebActivity.RESULT_DETECTION_OK, intent);
        finish();
    }

    private void initChart() {
        // A single empty dataset at index 0. addEntry always writes to index 0, so the chart draws
        // one line whose colour changes per step.
        set1 = new LineDataSet(new ArrayList<Entry>(), "心电监测");
        set1.setMode(LineDataSet.Mode.LINEAR);
        set1.setLineWidth(1f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(Color.RED);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);

        mData = new LineData(set1);
        // Seeds a zero point at x = 1 so the chart has data before the first packet. After it
        // enterIndex is 1.
        mData.addEntry(new Entry(enterIndex + 1, 0f), 0);
        enterIndex++;
        mChart.getAxisRight().setEnabled(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
        //左侧y轴
        mChart.getAxisLeft().setGranularity(1f);
        // Fixed ±350 range. Scaled values outside it are still added but fall off the visible
        // area.
        mChart.getAxisLeft().setAxisMaximum(350f);
        mChart.getAxisLeft().setAxisMinimum(-350f);
        mChart.getAxisLeft().setDrawLabels(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getAxisLeft().setTextColor(Color.BLACK);

        mChart.setDescription(null);

        mChart.setData(mData);

        mChart.getLegend().setEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(RealDataMessage message) {
        if (!dataListening) {
            return;
        }
        byte[] values = message.getData();
        // 0xbb 表示设备已脱离
        if ((values[0] & 0xff) == 0xbb || (values[10] & 0xff) == 0xbb) {
            // Detach packets before the sequence starts are ignored entirely, so a device that is
            // off the body from the start never triggers step 1.
            if (isStart) {
                ++detachCount;
                // The dialog and pause fire on the fifth detached packet since the last trigger,
                // then the count restarts. Ten detached packets in a row give two triggers.
                if (detachCount == 5) {
                    textPaused = false;
                    onDeviceDetached();
                    detachCount = 0;
                }
            }
        } else {
            // The first attached packet resets messageSeq and queues step 1, so a sequence started
            // early by the ping path would restart here.
            if (!isStart) {
                isStart = true;
                messageSeq = 0;
                sendStepDelayed(0);
            } else if (!textPaused) {
                onDeviceReattached();
                textPaused = !textPaused;
            }
        }
        // Samples are plotted for every packet, attached or detached, as long as dataListening is
        // true.
        List<Double> doubleList = RealDataUtils.decodeSamples(values);
        for (double data : doubleList) {
            // With maxValue 5000 this divides by 100. A sample of 12000 gives 12000 / 5000 × 100 /
            // 2 = 120, and ±35000 maps to the ±350 axis edges.
            float d1 = (float) (data / maxValue * 100 / 2);
            addEntry(d1);
        }
    }

    /**
     * The entry is added right away, but the redraw and scroll are posted to the chart's queue.
     */
    private void addEntry(float value) {
        mData.addEntry(new Entry(enterIndex + 1, value), 0);
        mChart.post(new Runnable() {
            @Override
            public void run() {
                mChart.notifyDataSetChanged();
                mChart.setVisibleXRangeMaximum(600);
                // Keeps a 600-point window on the newest data. At 750 entries the view starts at x
                // = 150; at 600 or fewer it stays at 0.
                if (set1.getEntryCount() > 600) {
                    mChart.moveViewToX(set1.getEntryCount() - 600);
                } else {
                    mChart.moveViewToX(0f);
                }
            }
        });
        // Incremented after the entry is built, so x values run 1, 2, 3, ... with no gaps.
        enterIndex++;
    }

    @Override
    protected void onDestroy() {
        // Sends the abort whenever the activity is destroyed, even if the sequence already sent it
        // at step 17, and drops the steps still queued.
        BleConnector.getInstance().sendAbort();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Changes the colour of the whole line, past points included, not just new segments.
     */
    private void setLineColor(int color) {
        set1.setColor(color);
    }

    /**
     * Reuses the dialog while it is still showing, so repeated triggers do not stack dialogs. The
     * dialog is shown with false as its third argument.
     */
    private void onDeviceDetached() {
        if (detachDialog == null || !detachDialog.isShowing()) {
            detachDialog = DialogUtils.showLoading(this, "设备脱离！", false);
        }
        //暂停播放文字
        if (titleText.isPlaying()) {
            titleText.pause();
        }
        if (bodyText.isPlaying()) {
            bodyText.pause();
        }
        //暂停播放视频
        if (videoView.isPlaying()) {
            // resumeVideo records that the pause came from here, so onDeviceReattached knows to
            // restart the video.
            videoView.pause();
            resumeVideo = true;
        }
    }

    /**
     * Safe to call when nothing was paused: each action checks for a showing dialog, a paused view
     * or a pending video first.
     */
    private void onDeviceReattached() {
        if (detachDialog != null && detachDialog.isShowing()) {
            detachDialog.dismiss();
        }
        //播放文字
        if (titleText.isPaused()) {
            titleText.resume();
        }
        if (bodyText.isPaused()) {
            bodyText.resume();
        }
        //播放视频
        if (resumeVideo) {
            videoView.start();
            resumeVideo = false;
        }
    }

    /**
     * After this, onDataSynEvent returns at once, so the chart freezes and detach events no longer
     * pause playback.
     */
    private void stopListening() {
        dataListening = false;
    }

    /**
     * String.split drops trailing empty strings but keeps empty lines in the middle, so "a\n\nb"
     * becomes three lines and "a\n" becomes one. An empty string gives a list with one empty line.
     */
    private ArrayList<String> splitLines(String string) {
        String[] lyricArray = string.split("\n");
        ArrayList<String> lyricList = new ArrayList<>();
        for (int i = 0; i < lyricArray.length; i++) {
            lyricList.add(lyricArray[i]);
        }
        return lyricList;
    }


    /**
     * Used by every odd step. It always switches to landscape and applies the landscape margins
     * before playback.
     */
    private void showVideoPhase(final int resId) {
        setLandscape();
        backgroundView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        applyLandscapeLayout();
        playRawVideo(resId);
    }

    /**
     * Same sequence as showVideoPhase with the pulse clip fixed.
     */
    private void playPulseVideo() {
        setLandscape();
        backgroundView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        applyLandscapeLayout();
        playRawVideo(R.raw.maixiang);
    }

    /**
     * Unlike showVideoPhase, this does not apply the landscape margins, so it keeps whatever
     * margins were set last.
     */
    private void playMuscleVideo() {
        setLandscape();
        backgroundView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        playRawVideo(R.raw.jirou);
    }

    private void playMeridianVideo() {
        setLandscape();
        backgroundView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        playRawVideo(R.raw.jingluo);
    }

    /**
     * Applies the portrait margins before requesting portrait orientation. The heart, guts, lung
     * and nerve variants below request portrait without setting any margins.
     */
    private void playBoneVideo() {
        applyPortraitLayout();
        setPortrait();
        backgroundView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        playRawVideo(R.raw.guge);
    }

    private void playHeartVideo() {
        setPortrait();
        backgroundView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        playRawVideo(R.raw.xinzang);
    }

    private void playGutsVideo() {
        setPortrait();
        backgroundView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        playRawVideo(R.raw.changwei);
    }

    private void playLungVideo() {
        setPortrait();
        backgroundView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        playRawVideo(R.raw.fei);
    }

    private void playNerveVideo() {
        setPortrait();
        backgroundView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        playRawVideo(R.raw.shenjing);
    }

    /**
     * Each even step has the same shape: set the line colour, hide the video, show the background
     * image and text panel, load both text blocks, then start both. Starting only after both are
     * loaded lets the shared counter see two finishes for this step.
     */
    private void showPulseStart() {
        setLineColor(Color.parseColor("#00ffc0"));
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_maixiang);
        showTitleText("引擎启动……\n检测模块启动……\n开始执行命令扫描“脉象”……\n扫描中……\n……\n扫描完成……\n执行完成命令");
        showBodyText("Engine starting……\nDetection module starting……\nStart executing the command scan“pulse”……\nScanning……\n……\nScan complete……\nExecute the completion command");

        titleText.start();
        bodyText.start();
    }

    private void showMuscleStart() {
        // Opaque red in ARGB, the same as the meridian step.
        setLineColor(0xFFFF0000);
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_jirou);
        showTitleText("开始执行命令扫描“肌肉”……\n扫描中……\n正在扫描手太阴肺经……\n正在扫描手阳明大肠经……\n正在扫描手厥阴心包经……\n正在扫描手少阳三焦经……\n正在扫描手太阳小肠经……\n正在扫描足少阳胆经……\n正在扫描足太阳膀胱经……\n正在扫描足厥阴肝经……\n正在扫描手少阴心经……\n正在扫描足少阴肾经……\n正在扫描督脉……\n正在扫描任脉……\n\n扫描完成……\n执行完成命令。");
        showBodyText("Detection module starting……\nStart executing the command scan“muscle”……\nScanning……\n……\nScan complete……\nExecute the completion command");
        titleText.start();
        bodyText.start();
    }

    private void showMeridianStart() {
        setLineColor(0xFFFF0000);
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_jingluo);
        showTitleText("开始执行命令扫描“经络”……\n扫描中……\n正在扫描手太阴肺经……\n正在扫描手阳明大肠经……\n正在扫描手厥阴心包经……\n正在扫描手少阳三焦经……\n正在扫描手太阳小肠经……\n正在扫描足少阳胆经……\n正在扫描足太阳膀胱经……\n正在扫描足厥阴肝经……\n正在扫描手少阴心经……\n正在扫描足少阴肾经……\n正在扫描督脉……\n正在扫描任脉……\n\n扫描完成……\n执行完成命令。");
        showBodyText("Detection module starting……\nStart executing the command scan“meridian”……\nScanning……\n……\nScan complete……\nExecute the completion command");
        titleText.start();
        bodyText.start();
    }

    private void showBoneStart() {
        setLineColor(Color.parseColor("#ff7200"));
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_guge);
        showTitleText("开始执行命令扫描“骨骼”……\n扫描中……\n正在扫颈椎……\nC1 C2 C3 C4 C5 C6 C7 \n正在扫胸椎……\nTh1 Th2 Th3 Th4 Th5 Th6 Th7 Th8 Th9 Th10 Th11 Th12 \n正在扫描腰椎……\nS1 S2 S3 S4 S5 \n正在扫描骶骨……\n正在扫描肩关节……\n正在扫描肘关节……\n正在扫描腕关节……\n正在扫描髋关节……\n正在扫描膝关节……\n正在扫描踝关节……\n扫描完成……\n执行完成命令");
        showBodyText("Detection module starting……\nStart executing the command scan“bone”……\nScanning……\n……\nScan complete……\nExecute the completion command");
        titleText.start();
        bodyText.start();
    }

    private void showHeartStart() {
        setLineColor(Color.parseColor("#00ccff"));
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_xinzang);
        showTitleText("开始执行命令扫描“脏腑”……\n扫描中……\n正在扫描心脏…… \n正在扫描肾脏……\n扫描完成……\n执行完成命令");
        showBodyText("Detection module starting……\nStart executing the command scan“guts”……\nScanning……\n……\nScan complete……\nExecute the completion command");
        titleText.start();
        bodyText.start();
    }

    private void showGutsStart() {
        setLineColor(Color.parseColor("#00ccff"));
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_changwei);
        showTitleText("开始执行命令扫描“脏腑”……\n扫描中……\n正在扫描脾脏……\n正在扫描胃脏…… \n正在扫描小肠……\n正在扫描大肠……\n正在扫描膀胱……\n扫描完成……\n执行完成命令");
        showBodyText("Detection module starting……\nStart executing the command scan“guts”……\nScanning……\n……\nScan complete……\nExecute the completion command");
        titleText.start();
        bodyText.start();
    }

    private void showLungStart() {
        setLineColor(Color.parseColor("#00ccff"));
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_fei);
        showTitleText("开始执行命令扫描“肺腑”……\n扫描中……\n正在扫描肺脏……\n正在扫描肝脏…… \n正在扫描胆……\n扫描完成……\n执行完成命令");
        showBodyText("Detection module starting……\nStart executing the command scan“guts”……\nScanning……\n……\nScan complete……\nExecute the completion command");
        titleText.start();
        bodyText.start();
    }

    private void showNerveStart() {
        // White line against the nerve background.
        setLineColor(Color.parseColor("#ffffff"));
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_shenjing);
        showTitleText("开始执行命令扫描“神经”……\n扫描中……\n正在扫描交感神经……\n正在计算焦虑抑郁指数…… \n正在计算失眠多梦指数……\n正在计算神经衰弱指数……\n正在计算老年痴呆指数……\n\n扫描完成……\n执行完成命令");
        showBodyText("Detection module starting……\nStart executing the command scan“nerve”……\nScanning……\n……\nScan complete……\nExecute the completion command");
        titleText.start();
        bodyText.start();
    }

    /**
     * Ends data listening before the last screen. It reuses the pulse background, hides the text
     * panel and shows getTextView.
     */
    private void showFinishScreen() {
        stopListening();
        videoView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        getTextView.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bg_detection_maixiang);

    }

    /**
     * Prefixes the label for the current area, for example "肌肉" for steps 3–4. Step 17 clears this
     * text.
     */
    private void showDetectingLabel(String label) {
        infoText.setText("正在检测" + label);
    }

    /**
     * Both text views report to this one instance. Only every second report queues the next step,
     * so a view that reports twice on its own would also advance the sequence.
     */
    private class TextFinishCounter implements XTextView.OnTextFinishListener {
        private int doneCount = 0;

        @Override
        public void onTextFinish() {
            doneCount++;
            countAndPlay();
        }

        //两段文字都播放完后进入下一步
        private void countAndPlay() {
            // Resets to zero before sending, so the next step's two finishes are counted from
            // scratch.
            if (doneCount == 2) {
                doneCount = 0;
                sendStepDelayed(0);
            }
        }

    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }
}
