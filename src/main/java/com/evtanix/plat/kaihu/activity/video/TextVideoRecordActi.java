/*
 * Runs a text-prompted video recording screen on top of BaseVideoRecordActi. initView installs a
 * RecordTimerHandler and fills recordInfoView with the prompt texts, and each tap on the record
 * button either starts or stops recording. A successful start sets state 1, which zeroes the
 * counters and queues three repeating handler messages: a one-second tick, a 200 ms amplitude
 * sample and a 300 ms text-color blink. A stop is refused before 5 seconds and forced at 15, and
 * both stop paths call checkDbValid before stopRecording.
 */
package com.evtanix.plat.kaihu.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.SingleVideoParams;

public class TextVideoRecordActi extends BaseVideoRecordActi {

    /**
     * Static, so every instance shares it; getMinValidDbTimes returns it as the valid-db count the
     * base class checks.
     */
    private static int recordLimit = 10;

    /**
     * Tracks which of the two colors the prompt text shows now; toggleTextColor flips it on every
     * blink.
     */
    private boolean isRedText = false;

    /**
     * 计时器
     */
    protected class RecordTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 0：计时，1：采样，3：切换文字颜色
            if (msg.what == 0) {
                // Each tick adds one second, so the 15th tick reaches the limit and stops
                // recording instead of queuing another tick.
                recordSeconds++;
                updateTimeText();

                if (recordSeconds >= 15) {
                    toast(getString(R.string.record_time_more_20, 15));
                    checkDbValid();
                    stopRecording();
                } else if (recording) {
                    // The tick only re-arms while recording, so the counter freezes once recording
                    // ends.
                    sendEmptyMessageDelayed(0, 1000);
                }
            } else if (msg.what == 1) {
                sampleAmplitude();
                // The sample and blink messages re-arm without checking recording; only onDestroy
                // removes them.
                sendEmptyMessageDelayed(1, 200);
            } else if (msg.what == 3) {
                sendEmptyMessageDelayed(3, 300);
                toggleTextColor();
            }
        }
    }

    /**
     * Alternates the prompt text between the a5a4a2 color and white on each call.
     */
    private void toggleTextColor() {
        if (isRedText) {
            Logger.log("TextVideoRecordActi", "color=red");
            isRedText = false;
            recordInfoView.setTextColor(getResources().getColor(R.color.a5a4a2));
        } else {
            Logger.log("TextVideoRecordActi", "color=item_text_dark_gary");
            isRedText = true;
            recordInfoView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * The params travel as their toString form under the videoParam extra.
     */
    public static Intent createIntent(Context context, SingleVideoParams videoParams) {
        Intent intent = new Intent(context, TextVideoRecordActi.class);
        intent.putExtra("videoParam", videoParams.toString());
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // setRecordState(1) posts to this handler, so it must be set here before any recording
        // starts.
        timerHandler = new RecordTimerHandler();
        updatePromptText();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_record) {
            if (recording) {
                // A stop tap before 5 seconds only shows a toast, and recording goes on.
                if (recordSeconds < 5) {
                    toast(getString(R.string.record_time_less_10, 5));
                } else {
                    checkDbValid();
                    stopRecording();
                }
            } else {
                // State 1 is entered only when startRecording reports success, so a failed start
                // queues no messages.
                if (startRecording()) {
                    setRecordState(1);
                }
            }

            // Logged on every record-button tap, whether it starts, stops or is refused.
            onEventWithQsName("g_click_spjz_dxsp_btn_kslz");
        }
    }

    @Override
    protected int getMinValidDbTimes() {
        return recordLimit;
    }

    private void updatePromptText() {
        if (videoParams != null && videoParams.promptTexts != null) {
            // Clears the text, then appends each trimmed prompt without separators, e.g. " a " and
            // "b " give "ab".
            recordInfoView.setText("");
            for (String name : videoParams.promptTexts) {
                recordInfoView.append(name.trim());
            }
        }
    }

    @Override
    void setRecordState(int state) {
        super.setRecordState(state);
        // 0：可录制，1：录制中
        if (state == 0) {
            recordButton.setEnabled(true);
            recordButton.setBackgroundResource(R.drawable.record_video_icon_start);
            recordInfoView.setTextColor(getResources().getColor(R.color.a5a4a2));
        } else if (state == 1) {
            // Counters are zeroed before the first messages are queued, so each recording counts
            // from 0.
            recordSeconds = 0;
            validDbTimes = 0;
            recording = true;

            recordButton.setBackgroundResource(R.drawable.record_video_icon_stop);
            timerHandler.sendEmptyMessageDelayed(0, 1000);
            timerHandler.sendEmptyMessageDelayed(1, 200);
            timerHandler.sendEmptyMessageDelayed(3, 300);
        }
    }

    @Override
    public void onDestroy() {
        if (timerHandler != null) {
            // These are the three message kinds this class queues; removing them stops the
            // repeating loops before the screen is torn down.
            timerHandler.removeMessages(0);
            timerHandler.removeMessages(1);
            timerHandler.removeMessages(3);
        }

        super.onDestroy();
    }
}
