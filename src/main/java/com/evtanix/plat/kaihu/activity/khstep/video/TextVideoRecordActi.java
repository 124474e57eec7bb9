/*
 * Runs a recording page where the user reads text shown on screen, with the duration limits taken
 * from videoParams. When the status becomes 1, three self-repeating handler messages start.
 * Message 0 adds a second every 1000 ms and finishes at maxDuration, message 1 checks the sound
 * level every 200 ms, and message 3 flips the text colour every 300 ms. A tap on the record button
 * stops recording once minDuration is reached, or starts it when no earphone is detected.
 * onDestroy removes all three messages.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class TextVideoRecordActi extends BaseVideoRecordActi {
    /**
     * Static, so it is shared by every instance; getMinValidDbTimes returns it when audio is
     * recorded.
     */
    private static int retryCount2 = 3;
    private boolean isDarkText = false;
    /**
     * Defaults of 5 and 15 seconds, replaced in initRecordPage when the parameters allow.
     */
    private Double minDuration = 5.0;
    private Double maxDuration = 15.0;

    public static Intent newIntent(Context con, SingleVideoParams svp) {
        Intent intent = new Intent(con, TextVideoRecordActi.class);

        if (null != svp) {
            intent.putExtra("videoParam", svp.toString());
        }

        return intent;
    }

    /*转换字体颜色*/
    private void toggleTextColor() {
        if (isDarkText) {
            KaiHuLogger.debug("TextVideoRecordActi", "color=red");
            isDarkText = false;
            recordInfoText.setTextColor(getResources().getColor(R.color.kaihu_FF4A1A));
        } else {
            KaiHuLogger.debug("TextVideoRecordActi", "color=" + "item_text_dark_gary");
            isDarkText = true;
            recordInfoText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    protected class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    recordSeconds++;
                    updateTimeText();
                    // With maxDuration 15.0, the 15th tick shows the toast and finishes; no new
                    // tick is queued, so the count stops.
                    if (recordSeconds >= maxDuration.intValue()) {
                        showToast(getString(R.string.kaihu_record_time_more_20, maxDuration.intValue()));
                        verifyDbAndFinish();
                    } else if (faceHintActive) {
                        sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                }

                case 1: {
                    checkDbLevel();
                    // Queued again without condition, so the level check runs until the message is
                    // removed, as onDestroy does.
                    sendEmptyMessageDelayed(1, 200);
                    break;
                }

                case 3: {
                    sendEmptyMessageDelayed(3, 300);
                    toggleTextColor();
                    break;
                }
            }
        }
    }

    private void showParams() {
        if (videoParams != null && videoParams.serverNodes != null) {
            recordInfoText.setText("");

            // Nodes are trimmed and joined with no separator, so [" A ", "B"] shows "AB". An empty
            // result leaves the visibility as it was.
            for (String text : videoParams.serverNodes) {
                recordInfoText.append(text.trim());
            }

            if (!TextUtils.isEmpty(recordInfoText.getText())) {
                recordInfoText.setVisibility(View.VISIBLE);
            }

            if (dbMeterEnabled) {
                expectedText = recordInfoText.getText().toString();
            }
        } else {
            recordInfoText.setVisibility(View.GONE);
        }
    }

    /*修改录屏状态*/
    @Override
    void updateRecordStatus(int status) {
        super.updateRecordStatus(status);

        if (status == 0) {
            recordButton.setEnabled(true);
            recordButton.setText(getString(R.string.kaihu_record_video_start));
            recordInfoText.setTextColor(getResources().getColor(R.color.kaihu_a5a4a2));
        } else if (status == 1) {
            recordSeconds = 0;
            validDbTimes = 0;
            faceHintActive = true;
            recordButton.setText(getString(R.string.kaihu_record_video_ing));
            handler.sendEmptyMessageDelayed(0, 1000);
            handler.sendEmptyMessageDelayed(1, 200);
            handler.sendEmptyMessageDelayed(3, 300);
        }
    }

    @Override
    public void initRecordPage(Bundle savedInstanceState) {
        super.initRecordPage(savedInstanceState);

        handler = new TimerHandler();
        showParams();

        Double minVal = videoParams.minDuration;
        Double maxVal = videoParams.maxDuration;

        // The values are compared as ints. Min 3 and max 20 take both; min 10 and max 8 keep max
        // 15 and take min 10; min 20 and max 10 keep both defaults.
        if (minVal.intValue() < maxVal.intValue()) {
            minDuration = minVal;
            maxDuration = maxVal;
        } else if (minVal < 15) {
            minDuration = minVal;
        }

        /*打印中间内容*/
        if (!TextUtils.isEmpty(videoParams.extraThree)) {
            setMidText(videoParams.extraThree);
        }
    }

    @Override
    protected int getMinValidDbTimes() {
        // 0 when audio is off, so no minimum count of valid level readings applies.
        return recordAudio ? retryCount2 : 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_record) {
            if (faceHintActive) {  //This is stopping
                // With minDuration 5, a tap at 3 seconds only shows a toast and recording goes on.
                if (recordSeconds < minDuration.intValue()) {
                    showToast(getString(R.string.kaihu_record_time_less_10, minDuration.intValue()));
                } else {
                    // Disabled so a second tap cannot call verifyDbAndFinish again.
                    recordButton.setEnabled(false);
                    verifyDbAndFinish();
                }
            } else {
                if (!checkEarphoneConnected()) {
                    startRecording();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending messages are removed first so no queued tick touches the page after it is
        // destroyed.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(3);
        }

        super.onDestroy();
    }
}
