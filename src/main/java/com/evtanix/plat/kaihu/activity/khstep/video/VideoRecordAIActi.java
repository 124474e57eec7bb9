/*
 * Runs a guided video recording session over the questions in a VideoRecordAIParam passed in the
 * launch intent, and answers each question by voice. At start it synthesizes each question's
 * speech in turn into an in-memory cache. It then plays the kaihu_sdk_ai_record.wav file, and the
 * start button is enabled when the first playback completes. After the user starts, RecordHandler
 * messages drive each question: play its cached chunks, start speech recognition, run an answer
 * countdown and move on, with a short delay before the final check. Answers are checked in one of
 * two modes chosen by param.asrContentCheck, each with its own question counter, and failures open
 * restart-or-quit dialogs reported through StatUtil.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.video.media.AnswerChecker;
import com.evtanix.plat.kaihu.activity.khstep.video.media.AudioPlayerHelper;
import com.evtanix.plat.kaihu.activity.khstep.video.media.SpeechRecognizeManager;
import com.evtanix.plat.kaihu.activity.khstep.video.media.TtsHelper;
import com.evtanix.plat.kaihu.activity.khstep.video.media.VolumeObserver;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.model.VideoRecordAIParam;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.view.CircleTimeDownView;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.zenvivo.customSynthesize.library.model.AudioChunk;
import com.zenvivo.recognize.library.h.RecognizeResult;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoRecordAIActi extends BaseVideoRecordActi2 implements TtsHelper.TtsCallback, AudioPlayerHelper.PlayerListener, AnswerChecker.ResultListener, VolumeObserver.VolumeChangeListener {

    private static final String TAG = VideoRecordAIActi.class.getSimpleName();
    /**
     * Tag passed to the popover reports. It is set to "1" by the wrong-answer dialog, "2" by the
     * empty-answer dialog, "3" by the final retry, "4" by playback or synthesis failures, "5" or
     * "6" on pause or skip, "7" by the face-out dialog and "8" by the recognition error dialog, so
     * reports carry the most recent one.
     */
    private String currentTagType = "";

    private VideoRecordAIParam param;
    /**
     * Question being shown and answered. advanceToNextQuestion increments it after scheduling the
     * next message 1, and it stops at the last index.
     */
    private int questionIndex = 0;
    /**
     * Next question whose final result checkSpokenAnswer checks when asrContentCheck is off; plus
     * one, it is also the queryid in reports for that mode.
     */
    private int normalQueryCount = 0;
    /**
     * Next question whose final result handleSpeechResult checks when asrContentCheck is on.
     * Partial results read it but never advance it.
     */
    private int forceQueryCount = 0;
    /**
     * Question whose TTS audio is being received; reaching recordArray.length marks synthesis
     * complete.
     */
    private int synthesizeIndex = 0;
    /**
     * Starts true and, in the non-forced mode, holds the latest checkAnswer result. Once false, no
     * further answers are checked, startFaceDetection stops recording in that mode, and the final
     * check offers a retry instead of sending the video.
     */
    private boolean answerPending = true;
    /**
     * Records that startRecord was issued, so stopFaceDetection calls stopRecord only after a
     * matching start.
     */
    private boolean faceDetecting = false;
    /**
     * Set on the start click. Until then, play completions only enable the button and never chain
     * chunks or advance questions.
     */
    private boolean recordStarted = false;
    /**
     * Cleared by resumeQuestionFlow and set again when message 1 runs, so repeated passing partial
     * results for one question schedule the next question only once.
     */
    private boolean nextQuestionAllowed = true;
    /**
     * Allows the wrong-answer dialog once per question; advanceToNextQuestion re-arms it.
     */
    protected boolean retryPrompt = true;
    /**
     * False until the first playback completes. That first completion enables the start button and
     * is not reported as a broadcast result.
     */
    private boolean firstPlayDone = false;
    /**
     * Set when every question's audio is cached. It drives the background dialog on camera resume
     * and the prompt replay for status 2.
     */
    private boolean allSynthesized = false;
    /**
     * Synthesized chunks per question index, in arrival order. Playback walks a list from index 0,
     * and only a synthesis failure empties the cache.
     */
    private final HashMap<Integer, ArrayList<byte[]>> audioCache = new HashMap<>();
    private AudioPlayerHelper audioPlayer;
    private AnswerChecker answerChecker;
    private VolumeObserver volumeMonitor;
    /**
     * Last accepted stream volume, compared by isVolumeAboveThreshold; zero disables that
     * comparison.
     */
    private int cachedVolume = 0;

    // what: 0 countdown tick, 1 show next question, 2 last question answered, 3 advance question, 4 finish
    private class RecordHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Countdown tick. startAnswerCountdown sets retryCount and posts the first tick at
            // once, so a gap of 5 yields 4, 3, 2, 1, 0 one second apart and then stops.
            if (msg.what == 0) {
                retryCount--;
                KaiHuLogger.debug(TAG, " mRecordSec " + retryCount);
                if (retryCount > 0) {
                    sendEmptyMessageDelayed(0, 1000);
                }
            } else if (msg.what == 1) {
                stopFaceDetection();
                showQuestion();
                nextQuestionAllowed = true;
            } else if (msg.what == 2) {
                stopFaceDetection();
                if (param.asrContentCheck) {
                    sendDelayedMessage(4, 3000);
                } else {
                    sendDelayedMessage(4, 1500);
                }
            } else if (msg.what == 4) {
                checkRecognizedResultAndFinish();
            } else if (msg.what == 3) {
                // Sent when a question's last audio chunk finishes playing; starts recognition and
                // the answer window.
                advanceToNextQuestion();
            }
        }
    }

    /**
     * Runs once all questions are synthesized. It plays the prompt file only while the camera is
     * resumed, otherwise it shows the app-background dialog; the button stays disabled with the
     * start tip meanwhile.
     */
    private void saveRecordWav() {
        if (resumed){
            audioPlayer.playFile(this, "kaihu_sdk_ai_record.wav");
            updateRecordButton(false, true);
        }else {
            showAiErrorDialog(R.string.kaihu_video_ai_app_background);
        }
    }

    private VideoRecordAIParam.ContentObj getContentObj(int index){
        // Clamps the index to the last entry, so any index past the end returns the final
        // question; with three questions, index 5 yields entry 2.
        int lastIndex = param.recordArray.length - 1;
        index = index >= lastIndex ? lastIndex : index;
        return param.recordArray[index];
    }

    @Override
    public void onBackAction() {
        // Records the exit with the active mode's one-based question number before the base back
        // handling runs.
        reportExitClick();
        super.onBackAction();
    }

    @Override
    protected void resetRecordingState() {
        // Here this hook only reports an upload popover with the current tag.
        reportPopOverUpload(currentTagType);
    }

    @Override
    protected void onFaceOutTimeout() {
        showFaceOutDialog();
    }

    @Override
    public void onFailure() {
        KaiHuLogger.debug(TAG, "onMediaPlayErrorDialog");
        // Tags later popover reports with "4" and shows the playback error dialog.
        currentTagType = "4";
        showErrorDialog(R.string.kaihu_synthesize_play_error);
    }

    @Override
    public void onCameraResumed() {
        resumed = true;
        // A pause followed by a resume after synthesis finished ends in the app-background dialog;
        // paused is cleared in either case.
        if (paused && allSynthesized) {
            showAiErrorDialog(R.string.kaihu_video_ai_app_background);
        }
        paused = false;
    }

    @Override
    public void showMessage(int strId) {
        KaiHuLogger.debug(TAG, "onMediaPlayErrorToast");
        showErrorAndExit(strId);
    }

    @Override
    public void onPlayerError(int what) {
        // Status "1" with the player's what code as errorType; the session then ends.
        reportBroadcastResult("1", String.valueOf(what));
        KaiHuLogger.debug(TAG, "onMediaError");
        showErrorAndExit(R.string.kaihu_audio_play_fail);
    }

    @Override
    public void onPlayCompleted(int currQuestionIndex, int currPlayIndex, boolean isLastQuestionFinish) {
        KaiHuLogger.debug(TAG, "播放完毕onMediaPlayCompletion currQuestionIndex:" + currQuestionIndex
                + " currPlayIndex:" + currPlayIndex + " isLongQuestionFinish:" + isLastQuestionFinish);
        // The check comes before the flag is set, so the first completion is never reported and
        // only later ones are.
        if (firstPlayDone) {
            reportBroadcastResult("0", "0");
        }
        if (!firstPlayDone) {
            firstPlayDone = true;
            updateRecordButton(true, true);
        }
        // Before the start click nothing chains. After it, a finished last chunk posts message 3,
        // and any other chunk plays the next cached one.
        if (recordStarted) {
            if (isLastQuestionFinish) {
                sendDelayedMessage(3, 0);
            } else {
                // play the next synthesized chunk of the same question
                ArrayList<byte[]> audioData = audioCache.get(currQuestionIndex);
                int nextPlayIndex = currPlayIndex + 1;
                // With three chunks, chunk 0 completes, chunk 1 plays flagged not-last, then chunk
                // 2 plays flagged last, and its completion posts message 3. A missing list or
                // out-of-range index ends the chain.
                if (audioData != null && nextPlayIndex <= audioData.size() - 1) {
                    audioPlayer.playBytes(this, audioData.get(nextPlayIndex), currQuestionIndex, nextPlayIndex, nextPlayIndex == audioData.size() - 1);
                }
            }
        }
    }

    private void showErrorAndExit(int errorMessageId) {
        // Shows a toast, stops all audio and recognition, and closes the activity.
        showToast(getString(errorMessageId));
        stopRecording();
        finish();
    }

    @Override
    boolean canStartFaceTimer() {
        // Face timing is enabled only by the parameter's faceDetectionCheck flag.
        return param.faceDetectionCheck;
    }

    @Override
    public void onDestroy() {
        if (volumeMonitor != null) {
            // Unregistering stops volume callbacks after destruction.
            volumeMonitor.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void stopRecording() {
        super.stopRecording();
        // isForceDetect is true in the forced mode or when recognition is supported, so recognizer
        // recording is stopped in either case.
        if (isForceDetect()) {
            SpeechRecognizeManager.getInstance().stopRecord();
        }
        TtsHelper.getInstance().stopAndDetach();
        audioPlayer.release();
        // Clearing every handler message cancels pending question steps and the final check, so a
        // stopped session does not advance on its own.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void initRecordPage(Bundle savedInstanceState) {
        super.initRecordPage(savedInstanceState);
        // The extra key must match newIntent; the rest of the page reads param without null
        // checks.
        param = getIntent().getParcelableExtra("videoParam");
        if (!TextUtils.isEmpty(param.recordPageTitle)) {
            setMidText(param.recordPageTitle);
        }
        // Recognition callbacks are installed, and the final retry check applies, only when the
        // parameters carry answer content.
        isRecordSupported = param.hasAsrContent;
        uiHandler = new RecordHandler();

        audioPlayer = new AudioPlayerHelper();
        audioPlayer.setListener(this);

        answerChecker = new AnswerChecker();
        answerChecker.setListener(this);

        // Status 0 resets every counter, including synthesizeIndex, before synthesis starts at
        // question 0.
        updateRecordStatus(0);
        // Result code 0 equals Activity.RESULT_CANCELED, so finishing without a later result
        // returns cancelled.
        setResult(0);
        synthesizeQuestion(synthesizeIndex);
        CommonUtil.setVolumePercent(this, param.volumePercent);
        // Keeps the button disabled with the synthesizing tip until all audio is cached and the
        // first playback completes.
        updateRecordButton(false, false);
        volumeMonitor = new VolumeObserver(this);
        volumeMonitor.setVolumeChangeListener(this);
        volumeMonitor.register();
        // Seeds the cached level that onVolumeChanged compares against.
        cachedVolume = volumeMonitor.getCurrentVolume();
        reportPageEnter();

        KaiHuLogger.debug(TAG, "人脸检测开关 needFaceDetectionCheck：" + param.faceDetectionCheck);
    }

    @Override
    protected void quitWithReason(boolean isSkip, boolean isAppPause) {
        // Skip takes precedence over pause; if neither applies, the last dialog's tag is kept.
        if (isSkip) {
            currentTagType = "6";
        } else if (isAppPause) {
            currentTagType = "5";
        }
        reportPopOverExit(currentTagType);
    }

    @Override
    protected void restartRecording(boolean isSkip, boolean isAppPause) {
        // Same tag rules as quitWithReason, but reported as a retry.
        if (isSkip) {
            currentTagType = "6";
        } else if (isAppPause) {
            currentTagType = "5";
        }
        reportPopOverRetry(currentTagType);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.record_start_iv) {
            reportStartClick();
            // Set before the headset check, so audio chunks chain even when checkHeadsetAndPrompt
            // returns true and recording does not start.
            recordStarted = true;
            if (!checkHeadsetAndPrompt()) {
                // Recording starts only when checkHeadsetAndPrompt returns false; the start button
                // is then swapped for the bottom button row.
                recordStartButton.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
                startRecording();
                showRecordingAnimation();
            }
        }
    }

    @Override
    public void onRecordDone() {
        super.onRecordDone();
        // Callbacks are registered only when recognition is supported. Partial text and final
        // results both go to onRecognizeResult, with the other argument null.
        if (isRecordSupported) {
            SpeechRecognizeManager.getInstance().setCallback(new SpeechRecognizeManager.RecognizeCallback() {
                @Override
                public void onPartialResult(String question) {
                    onRecognizeResult(question, null);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors are always reported, but only the forced mode reacts to them.
                    reportRecognitionResult("1", String.valueOf(errorCode));
                    if (param.asrContentCheck) {
                        handleRecognizeError(errorCode, message);
                    }
                }

                @Override
                public void onResult(RecognizeResult result) {
                    onRecognizeResult(null, result);
                }
            });
        }
    }

    @Override
    public void onResult(String ceshi) {
        // Appends text to the on-screen log, which shows only when that log is enabled.
        appendLog(ceshi);
    }

    @Override
    public void onAudioData(AudioChunk audioInfo) {
        // Chunks that arrive while the activity is finishing are dropped, and an empty chunk
        // counts as a synthesis failure.
        if (audioInfo != null && !this.isFinishing()) {
            KaiHuLogger.debug(TAG, "接收到合成数据：" + synthesizeIndex);
            KaiHuLogger.debug(TAG, "接收到合成数据结束：" + audioInfo.isReceiveFinished());
            byte[] audioData = audioInfo.getAudioData();
            if (audioData == null || audioData.length == 0) {
                reportSynthesizeResult("1", "0");
                showSynthesizeErrorDialog();
            }else{
                onSynthesizeAudioReceived(audioInfo, audioData);
            }
        }
    }

    @Override
    public void onError(int code, String err) {
        KaiHuLogger.debug(TAG, "customSynthesize onError: code " + code + " err " + err);
        // Reports the engine's code as a synthesis failure and offers to restart synthesis from
        // question 0.
        reportSynthesizeResult("1", String.valueOf(code));
        showSynthesizeErrorDialog();
    }

    private void onSynthesizeAudioReceived(AudioChunk audioInfo, byte[] audioData){
        // Chunks append to the list of the question being synthesized. A final chunk reports
        // success for that question (the queryid is read before the increment) and requests the
        // next question's audio.
        ArrayList<byte[]> adts = audioCache.get(synthesizeIndex);
        if(adts==null){
            adts=new ArrayList<>();
        }
        adts.add(audioData);
        audioCache.put(synthesizeIndex,adts);
        if (audioInfo.isReceiveFinished()) {
            reportSynthesizeResult("0", "0");
            synthesizeQuestion(++synthesizeIndex);
        } else {
            KaiHuLogger.debug(TAG, "接收到部分合成数据：" + synthesizeIndex);
        }
        // With three questions, the final chunk of question 2 raises synthesizeIndex to 3,
        // synthesizeQuestion(3) returns at once, and 3 >= 3 marks synthesis complete and plays the
        // prompt file.
        int length = param.recordArray.length;
        if(synthesizeIndex>=length){
            allSynthesized=true;
            KaiHuLogger.debug(TAG, "接收到合成数据完毕"+synthesizeIndex);
            saveRecordWav();
        }
    }

    public static Intent newIntent(Context con, VideoRecordAIParam svp) {
        // The extra key must match the one read in initRecordPage.
        Intent intent = new Intent(con, VideoRecordAIActi.class);
        intent.putExtra("videoParam", svp);
        return intent;
    }


    private void onRecognizeResult(String question, RecognizeResult result) {
        // showFaceOutDialog sets this flag, after which results are ignored.
        if (recognizing) {
            return;
        }

        // The forced mode sends partial text to handleRecognizedAnswer and final results to
        // handleSpeechResult. The other mode checks final results only and drops partial text.
        if(!TextUtils.isEmpty(question) && result == null && param.asrContentCheck) {
            handleRecognizedAnswer(question);
        } else if(TextUtils.isEmpty(question) && result != null && param.asrContentCheck) {
            handleSpeechResult(result.getResult());
        } else if (TextUtils.isEmpty(question) && result != null && !param.asrContentCheck) {
            checkSpokenAnswer(result.getResult());
        }
    }

    private void handleRecognizedAnswer(String question) {
        // A question with no answer content is passed over without a check; partial text never
        // advances forceQueryCount.
        if (isContentEmpty(forceQueryCount)) {
            return;
        }
        boolean[] results = answerChecker.checkKeywords(question, forceQueryCount, param);
        // The first flag opens the wrong-answer dialog at most once per question; the second lets
        // the session move on before the countdown ends.
        if (results[0]) {
            if (retryPrompt) {
                reportRecognitionResult("1", "1");
                retryPrompt = false;
                currentTagType = "1";
                showAiErrorDialog(R.string.kaihu_video_ai_answer_error_retry);
            }
        } else if (results[1]) {
            final int countIndex = forceQueryCount;
            // A pass on the last question posts the final check at once. Otherwise the ring is
            // reset and the next question is shown immediately.
            if (countIndex >= (param.recordArray.length - 1)) {
                KaiHuLogger.debug(TAG, "最后一题识别通过：" + countIndex);
                sendDelayedMessage(4, 0);
            } else {
                KaiHuLogger.debug(TAG, "识别通过开始加速：" + countIndex);
                countdownView.reset();
                resumeQuestionFlow();
            }
            reportRecognitionResult("0", "0");
        }
    }

    private void handleSpeechResult(String question) {
        // A question with no answer content is passed over by advancing the counter.
        if (isContentEmpty(forceQueryCount)) {
            forceQueryCount++;
            return;
        }
        boolean[] results = answerChecker.checkKeywords(question, forceQueryCount, param);
        // An empty result shows the no-answer dialog each time, without the once-per-question
        // guard.
        if (TextUtils.isEmpty(question)) {
            currentTagType = "2";
            reportRecognitionResult("1", "2");
            showAiErrorDialog(R.string.kaihu_video_ai_no_answer_retry);
        } else if (results[0]) {
            if (retryPrompt) {
                reportRecognitionResult("1", "1");
                retryPrompt = false;
                currentTagType = "1";
                showAiErrorDialog(R.string.kaihu_video_ai_answer_error_retry);
            }
        } else if (results[1]) {
            reportRecognitionResult("0", "0");
            forceQueryCount++;
        } else if (retryPrompt) {
            reportRecognitionResult("1", "2");
            retryPrompt = false;
            currentTagType = "1";
            showAiErrorDialog(R.string.kaihu_video_ai_answer_error_retry);
        }
    }

    private void checkSpokenAnswer(String question) {
        // Skips at most one empty-content question per result, then checks the next question only
        // if it has content.
        if (answerPending && isContentEmpty(normalQueryCount)) {
            normalQueryCount++;
        }
        if (answerPending && !isContentEmpty(normalQueryCount)) {
            // A pass reports status "0" with errorType "0" and advances the counter. A failure
            // reports "1" with "1" and leaves answerPending false, which ends checking until
            // status 0 resets it.
            boolean result = answerChecker.checkAnswer(question, normalQueryCount, param);
            answerPending = result;
            reportRecognitionResult(result ? "0" : "1", !result ? "1" : "0");
            if (answerPending) {
                normalQueryCount++;
            }
        }
    }

    private boolean isContentEmpty(int index) {
        // True when a question has neither asrContent nor asrNoContent, so there is nothing to
        // match the answer against; the index is clamped by getContentObj.
        VideoRecordAIParam.ContentObj obj = getContentObj(index);
        String asrContent = obj.asrContent;
        String asrNoContent = obj.asrNoContent;
        return TextUtils.isEmpty(asrContent) && TextUtils.isEmpty(asrNoContent);
    }

    private void checkRecognizedResultAndFinish() {
        KaiHuLogger.debug(TAG, "checkRecognizedResultAndFinish：" + isRecordSupported + ":" + answerPending);
        // The UI stops first; if the activity is already finishing, nothing else happens.
        cancelRecording();
        if (isFinishing()) {
            return;
        }
        stopRecording();
        // In the forced mode answerPending stays true, so the retry dialog appears only in the
        // other mode after a failed answer.
        if (isRecordSupported && !answerPending) {
            currentTagType = "3";
            showRetryDialog();
            return;
        }
        sendVideoResult();
    }

    private void updateRecordButton(boolean enabled, boolean showStartTip) {
        // Always shows the start button and hides the bottom row. enabled sets clickability and
        // the icon, and showStartTip chooses between the start tip and the synthesizing tip.
        recordStartButton.setVisibility(View.VISIBLE);
        bottomButtonLayout.setVisibility(View.GONE);
        recordStartButton.setClickable(enabled);
        int iconRes = enabled ? R.drawable.kaihu_video_ai_record_can_click : R.drawable.kaihu_video_ai_record_can_not_click;
        recordStartButton.setBackgroundResource(iconRes);
        int textRes = showStartTip ? R.string.kaihu_record_start_tip : R.string.kaihu_synthesize_doing;
        showQuestionTip(getString(textRes));
    }

    @Override
    protected void updateRecordStatus(int recordStatus) {
        super.updateRecordStatus(recordStatus);
        // Status 0 returns the session to its starting state without touching audioCache or
        // allSynthesized, so cached audio stays.
        if (recordStatus == 0) {
            appendLog("");
            recordInfoView.setText("");
            resetUi();
            retryCount = 0;
            questionIndex = 0;
            normalQueryCount = 0;
            forceQueryCount = 0;
            synthesizeIndex = 0;
            answerPending = true;
            recordStarted = false;
            firstPlayDone = false;
        } else if (recordStatus == 1) {
            // Status 1 shows the first question after 500 ms.
            detecting = true;
            uiHandler.sendEmptyMessageDelayed(1, 500);
        } else if (recordStatus == 2) {
            // Status 2 replays the prompt only when audio is ready and the activity is live; the
            // button stays disabled either way.
            if(allSynthesized && !isFinishing()){
                audioPlayer.playFile(this, "kaihu_sdk_ai_record.wav");
                updateRecordButton(false, true);
            }else{
                updateRecordButton(false, false);
            }
        }
    }

    /**
     * handle Recognize error callback
     */
    private void handleRecognizeError(int errorCode, String message) {
        // Recognition is turned off on any error before the code is classified.
        KaihuManager.getInstance().clearSpeechRecognEnabled(this);
        // -2001 and -2106 open the network error dialog, -2003, -2005 and -2006 are only logged,
        // -2004 and -2105 depend on the forced mode, and any other code opens the dialog.
        if (-2001 == errorCode || -2106 == errorCode) {
            showBreakNetErrorDialog();
        } else if (isRetryableErrorCode(errorCode)) {
            appendLog("SpeechRecognizeMgr errorCode " + errorCode + " str " + message);
        } else if (-2004 == errorCode || -2105 == errorCode) {
            if (param.asrContentCheck) {//强制检测 弹框提示用户
                showBreakNetErrorDialog();
            } else {
                appendLog("SpeechRecognizeMgr errorCode " + errorCode + " str " + message);
            }
        } else {
            showBreakNetErrorDialog();
        }
    }

    private boolean isRetryableErrorCode(int errorCode) {
        return -2003 == errorCode || -2005 == errorCode || -2006 == errorCode;
    }

    /**
     * @return whether volume is above threshold;
     */
    private boolean isVolumeAboveThreshold(int currentVolume, int percentVolume) {
        // With a maximum of 15 the threshold is 8. With a cached level of 8, a change to 10 passes
        // both comparisons and is accepted, while a change to 5 is not.
        return cachedVolume != 0 && currentVolume > cachedVolume && currentVolume > percentVolume;
    }

    @Override
    public void onVolumeChanged(int nowVolume) {
        if (volumeMonitor != null) {
            int maxVolume = volumeMonitor.getMaxVolume();
            // For a 15-step stream, Math.round(15 * 0.5) gives 8.
            int percentVolume = Math.round(maxVolume * Float.parseFloat("0.5"));
            KaiHuLogger.debug(TAG, "最大音量: " + maxVolume + " 比例音量: " + percentVolume + " 当前回调: " + nowVolume + " 当前缓存语音： " + cachedVolume);
            KaiHuLogger.debug(TAG, "是否满足条件: " + isVolumeAboveThreshold(nowVolume, percentVolume));
            // An accepted rise is left in place without updating cachedVolume. Any other change is
            // cached, and the volume is set back to the 50 percent level.
            if (isVolumeAboveThreshold(nowVolume, percentVolume)) {
                return;
            }
            cachedVolume = nowVolume;
            CommonUtil.setVolumePercent(getBaseContext(), "0.5");
        }
    }

    private void reportPageEnter() {
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec", "2", new HashMap<String, String>());
    }

    private void reportExitClick() {
        HashMap<String, String> map = new HashMap<>();
        // queryid is one-based and comes from the active mode's counter; the recognition, exit and
        // retry reports use the same rule.
        if(param.asrContentCheck){
            map.put("queryid", String.valueOf(forceQueryCount + 1));
        }else{
            map.put("queryid", String.valueOf(normalQueryCount + 1));
        }
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec_topNavBar_exit", "0", map);
    }

    private void reportStartClick() {
        HashMap<String, String> map = new HashMap<>();
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec_funcKey_start", "0", map);
    }

    private void reportRecognitionResult(String status,String errorType) {
        HashMap<String, String> map = new HashMap<>();
        if(param.asrContentCheck){
            map.put("queryid", String.valueOf(forceQueryCount + 1));
        }else{
            map.put("queryid", String.valueOf(normalQueryCount + 1));
        }
        map.put("status", status);
        map.put("errorType", errorType);
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec_videoCom_recognition", "2", map);
    }

    private void reportSynthesizeResult(String status, String errorType) {
        HashMap<String, String> map = new HashMap<>();
        // One-based index of the question whose audio is being synthesized.
        map.put("queryid", String.valueOf(1 + synthesizeIndex));
        map.put("status", status);
        map.put("errorType", errorType);
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec_videoCom_synthesize", "2", map);
    }

    private void reportBroadcastResult(String status,String errorType) {
        HashMap<String, String> map = new HashMap<>();
        // Broadcast reports use the presented question, not the answer counters.
        map.put("queryid", String.valueOf(1+ questionIndex));
        map.put("status", status);
        map.put("errorType", errorType);
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec_videoCom_broadcast", "2", map);
    }

    private void reportPopOverUpload(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageType", type);
        map.put("queryid", String.valueOf(questionIndex+1));
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec_popOver_upload", "0", map);
    }

    private void reportPopOverExit(String type) {
        HashMap<String, String> map = new HashMap<>();
        if(param.asrContentCheck){
            map.put("queryid", String.valueOf(forceQueryCount + 1));
        }else{
            map.put("queryid", String.valueOf(normalQueryCount + 1));
        }
        map.put("pageType", type);
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec_popOver_exit", "0", map);
    }

    private void reportPopOverRetry(String type) {
        HashMap<String, String> map = new HashMap<>();
        if(param.asrContentCheck){
            map.put("queryid", String.valueOf(forceQueryCount + 1));
        }else{
            map.put("queryid", String.valueOf(normalQueryCount + 1));
        }
        map.put("pageType", type);
        StatUtil.recordWithMap(this, "gpkh_cot_aiVidRec_popOver_retry", "0", map);
    }

    private void sendDelayedMessage(int actionId, int delayTime) {
        // Posting does nothing before the handler exists.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(actionId, delayTime);
        }
    }

    private void finishLastQuestion() {
        KaiHuLogger.debug(TAG, "最后一题感谢");
        if (uiHandler != null) {
            // Drops every pending step except a final check, then posts the final check at once.
            uiHandler.removeMessages(0);
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(2);
            uiHandler.removeMessages(3);
        }
        stopFaceDetection();
        sendDelayedMessage(4, 0);
    }

    // skip the rest of the answer countdown once the current question is recognized
    private void resumeQuestionFlow() {
        // Stops a second pass from skipping another question before the next one is shown.
        if (!nextQuestionAllowed) {
            return;
        }
        if (uiHandler != null) {
            // Removing pending ticks, shows and advances drops the rest of the current countdown.
            uiHandler.removeMessages(0);
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(3);
        }
        sendDelayedMessage(1, 0);
        nextQuestionAllowed = false;
    }

    private void advanceToNextQuestion() {
        // Re-arms the one wrong-answer prompt for this question.
        retryPrompt = true;
        startFaceDetection();
        // The last question is never incremented. It ends at once when it has no answer content,
        // or it gets a full answer window followed by message 2.
        if (questionIndex >= (param.recordArray.length - 1)) {
            if (isContentEmpty(questionIndex)) {
                hideQuestionTip();
                finishLastQuestion();
            } else {
                KaiHuLogger.debug(TAG, "最后一题识别");
                startAnswerCountdown(param.recordGap);
                sendDelayedMessage(2, param.recordGap * 1000);
            }
        } else {
            // A middle question without answer content waits 2 s; one with content waits the full
            // gap. With a gap of 10, question 0's ring runs 10 s, and the increment below makes
            // that message 1 show question 1.
            if (isContentEmpty(questionIndex)) {
                KaiHuLogger.debug(TAG, "中间题没匹配文案" + questionIndex);
                sendDelayedMessage(1, 2000);
            } else {
                KaiHuLogger.debug(TAG, "中间题识别");
                startAnswerCountdown(param.recordGap);
                sendDelayedMessage(1, param.recordGap * 1000);
            }
            questionIndex++;
        }
    }

    private void startFaceDetection() {
        // The forced mode always records; the other mode records only while answers keep passing.
        if (param.asrContentCheck) {
            KaiHuLogger.debug(TAG, "开始强制检测识别");
            SpeechRecognizeManager.getInstance().startRecord();//强制检测时录音
            faceDetecting = true;
        } else if (answerPending) {
            KaiHuLogger.debug(TAG, "开始非强制检测识别");
            SpeechRecognizeManager.getInstance().startRecord();
            faceDetecting = true;
        }
    }

    private void stopFaceDetection() {
        // The flag keeps stopRecord from being issued without a matching start.
        if (faceDetecting) {
            faceDetecting = false;
            SpeechRecognizeManager.getInstance().stopRecord();
        }
    }

    private void resetUi() {
        // Hides the speaker tip and restores the face-tracking counters to their starting values.
        speakerOpenTipView.setVisibility(View.GONE);
        lastFaceCount = 1;
        faceChangeCount = 0;
        faceOutResult = "0";
        faceOutPending = false;
    }

    private void showQuestion() {
        if (speakingAnimation != null) {
            speakingAnimation.stop();
        }
        showQuestionTip(getString(R.string.kaihu_record_read_question_tip));
        replayAnswerAudio();
        VideoRecordAIParam.ContentObj contentObj = getContentObj(questionIndex);
        // For the third of five questions with hint "say |yes| please", the text reads "3/5 say
        // yes please" with "yes" in red.
        SpannableStringBuilder tip = buildColoredTip((questionIndex + 1) + "/" + param.recordArray.length + " " + contentObj.hintContent);
        recordInfoView.setText(tip);
        if(TextUtils.isEmpty(contentObj.asrContent) && TextUtils.isEmpty(contentObj.asrNoContent)) {
            hideQuestionTip();
        }
    }

    private void replayAnswerAudio(){
        // Starts at chunk 0. A single-chunk question is flagged last at once, so its completion
        // advances directly.
        if(audioCache.containsKey(questionIndex)){
            ArrayList<byte[]> aduioData = audioCache.get(questionIndex);
            if (aduioData!=null && aduioData.size()!=0 ){
                KaiHuLogger.debug(TAG, "正在播放："+questionIndex);
                audioPlayer.playBytes(this, aduioData.get(0), questionIndex, 0, aduioData.size()==1);
            }
        }
    }

    private void appendLog(String log) {
        // The log views stay hidden unless SwitchConfig enables them.
        if (!SwitchConfig.isLoginEnabledStatic(this)) {
            return;
        }
        recognizeResultView.setVisibility(View.VISIBLE);
        recognizeResultScroll.setVisibility(View.VISIBLE);
        recognizeResultView.append(log + "\r\n");
        recognizeResultScroll.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onFinish() {
    }

    private SpannableStringBuilder buildColoredTip(String tip) {
        // Bars are removed. Even sections are white, and odd sections, those between a pair of
        // bars, are red; for "a|b|c", "b" is red.
        String[] sections = tip.split("[|]");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < sections.length; i++) {
            spannableStringBuilder.append(sections[i]);
            if (i % 2 == 1) {
                setForegroundSpan(spannableStringBuilder, Color.RED, sections[i]);
            } else {
                setForegroundSpan(spannableStringBuilder, Color.WHITE, sections[i]);
            }
        }
        return spannableStringBuilder;
    }

    private void setForegroundSpan(SpannableStringBuilder builder, int color, String section) {
        // Colors the section just appended, which fills the builder's last section.length()
        // characters.
        builder.setSpan(new ForegroundColorSpan(color), builder.length() - section.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private void startAnswerCountdown(int recordSec) {
        // retryCount drives the one-second ticks, while the ring itself runs for param.recordGap
        // seconds.
        retryCount = recordSec;
        if (speakingAnimation != null) {
            speakingAnimation.start();
        }
        countdownView.setCircleColor(R.color.kaihu_btn_color_deep);
        countdownView.start(param.recordGap * 1000, new CircleTimeDownView.OnFinishListener() {
            @Override
            public void onFinish() {
                KaiHuLogger.debug(TAG, "问题倒计时结束");
                if (speakingAnimation != null) {
                    speakingAnimation.stop();
                }
            }
        });
        showQuestionTip(getString(R.string.kaihu_record_answer_question_tip));
        // The first tick is posted at once.
        sendDelayedMessage(0, 0);
    }

    private void showFaceOutDialog() {
        // Setting recognizing blocks further recognition results before the dialog appears.
        recognizing = true;
        stopRecording();
        dismissAllDialogs();
        int tip = R.string.kaihu_record_face_out_dialog_tip;
        int yes = R.string.kaihu_video_ai_restart;
        int no = R.string.kaihu_video_ai_quit;
        // Restart reports a retry and resets the record state; quit reports an exit and closes.
        faceOutDialog = buildDialog(faceOutDialog, "7", tip, yes, no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceOutDialog.dismiss();
                reportPopOverRetry(currentTagType);
                resetRecordState();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithReport();
            }
        });

        // buildDialog may return an existing instance, so it is shown only if not already visible.
        if (!faceOutDialog.isShowing()) {
            faceOutDialog.show();
        }
    }

    private void exitWithReport() {
        reportPopOverExit(currentTagType);
        stopRecording();
        finish();
    }

    private void showBreakNetErrorDialog() {
        stopRecording();
        dismissAllDialogs();
        int tip = R.string.kaihu_record_video_break_net_error;
        int yes = R.string.kaihu_video_ai_restart;
        int no = R.string.kaihu_video_ai_quit;
        // Same restart-or-quit handling as the face-out dialog, tagged "8".
        netErrorDialog = buildDialog(netErrorDialog, "8", tip, yes, no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorDialog.dismiss();
                reportPopOverRetry(currentTagType);
                resetRecordState();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithReport();
            }
        });

        if (!netErrorDialog.isShowing()) {
            netErrorDialog.show();
        }
    }

    private void showRecordingAnimation() {
        // Each animation is touched only if present.
        if (recordingAnimLayout != null) {
            recordingAnimLayout.setVisibility(View.VISIBLE);
        }
        if (sparkleAnimation != null) {
            sparkleAnimation.start();
        }
        if (speakingAnimation != null) {
            speakingAnimation.stop();
        }
    }

    private boolean isForceDetect() {
        // && binds tighter than ||, so this is true whenever isRecordSupported is set, even with a
        // null param.
        return param != null && param.asrContentCheck || isRecordSupported;
    }

    @Override
    protected void cancelRecording() {
        // Resets only the countdown ring and animations; audio, recognition and handler messages
        // are left to stopRecording.
        if (countdownView != null) {
            countdownView.reset();
        }
        if (recordingAnimLayout != null) {
            recordingAnimLayout.setVisibility(View.GONE);
        }
        if (speakingAnimation != null) {
            speakingAnimation.stop();
        }
        if (sparkleAnimation != null) {
            sparkleAnimation.stop();
        }
    }

    // 合成失败弹框
    private void showSynthesizeErrorDialog(){
        dismissAllDialogs();
        // Clearing the cache and the index makes a retry synthesize again from question 0.
        audioCache.clear();
        synthesizeIndex = 0;
        allSynthesized=false;
        int tip = R.string.kaihu_synthesize_error_tip;
        int yes = R.string.kaihu_synthesize_error_retry;
        int no = R.string.kaihu_synthesize_error_exit;
        confirmDialog = buildDialog(confirmDialog, "4", tip, yes, no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                reportPopOverRetry(currentTagType);
                // Retry restarts synthesis before resetting the record state.
                synthesizeQuestion(synthesizeIndex);
                resetRecordState();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithReport();
            }
        });

        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void synthesizeQuestion(int index){
        VideoRecordAIParam.ContentObj[] array = param.recordArray;
        // A missing array ends the session with an error. An empty array or an index past the end
        // stops requesting audio, which is how synthesis ends after the last question.
        if(array == null) {
            showErrorAndExit(R.string.kaihu_question_set_error);
            return;
        }
        int length = array.length;
        if(length == 0) {
            return;
        }
        if(index >= length) {
            return;
        }

        VideoRecordAIParam.ContentObj obj = getContentObj(index);
        String ceshi = "去合成 " + index + " : " + obj.ttsContent;
        KaiHuLogger.debug(TAG, ceshi);
        // Chunks for this request arrive through onAudioData, with this activity as the callback.
        TtsHelper.getInstance().speak(this, obj.ttsContent, this, false);
        appendLog(ceshi);
    }

    private ConfirmDialog buildDialog(ConfirmDialog dialog, String type, int tip, int yes, int no, View.OnClickListener onclickYesListener, View.OnClickListener onclickNoListener) {
        // Every dialog first stops the animations, audio and recognition, and sets the tag used by
        // later reports.
        cancelRecording();
        stopRecording();
        dismissAllDialogs();
        currentTagType = type;

        // The dialog is created once and reused, with its buttons rebound each time. It cannot be
        // cancelled by back or by a touch outside, so only its buttons close it.
        if (dialog == null) {
            dialog = new ConfirmDialog(this,false);
        }
        dialog.setContentRes(tip);
        dialog.setPositiveButton(yes, onclickYesListener);
        dialog.setNegativeButton(no, onclickNoListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
