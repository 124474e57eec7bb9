/*
 * Message handler that steps TtsRecordActi through its TTS-guided recording. Message 256 marks TTS
 * ready, 257 calls setSkipFirst(true) on the recorder, 258 ticks the timer once a second and 259
 * stops recording. Request 28929 delivers TTS data, and any error closes the screen with a toast.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.os.Message;

import com.evtanix.plat.kaihu.activity.BaseActivity;

import java.util.HashMap;

import app.download.task.MessageHandler;

class TtsRecordHandler extends MessageHandler {

    final TtsRecordActi activity;

    TtsRecordHandler(TtsRecordActi acti) {
        this.activity = acti;
    }

    @Override
    public void handleMessage(Message _msg) {
        super.handleMessage(_msg);

        int what = _msg.what;
        // The ttsReady flag makes message 256 act only once; later copies fall through. It plays
        // the end-play audio and adds a chat line asking the user to answer aloud.
        if (256 == what && !activity.ttsReady) {
            activity.ttsReady = true;
            if (null != activity.ttsPlayer)
                activity.ttsPlayer.play(activity.videoInfo.getEndPlayTextAudio());
            activity.chatAdapter.add("请大声回答");
        } else if (257 == what) {
            activity.recorder.setSkipFirst(true);
        } else if (258 == what) {
            ++activity.seconds;
            activity.updateTimer(true);
            // Each tick of message 258 schedules the next one 1000 ms later, so seconds grows by
            // one per second for as long as the chain keeps running.
            sendEmptyMessageDelayed(258, 1000);
        } else if (259 == what) {
            activity.recorder.stopRecord();
        }
    }

    @Override
    public void handleMessage(int _requestId, int arg, Object obj) {
        if (_requestId == 28929) {
            // The payload is cast unchecked to a string map and stored as TTS data before the
            // top-tip audio plays.
            HashMap<String, String> _data = (HashMap<String, String>) obj;
            activity.videoInfo.setTts(_data);
            ((BaseActivity) activity).dismissProgressDialog();

            if (null != activity.ttsPlayer)
                activity.ttsPlayer.play(activity.videoInfo.getTopTipAudio());
        }
    }

    @Override
    public void handleError(int arg, int arg2, Object arg3) {
        // The error payload's string form becomes the toast text shown while the screen finishes.
        activity.finishWithToast(String.valueOf(arg3));
    }

}
