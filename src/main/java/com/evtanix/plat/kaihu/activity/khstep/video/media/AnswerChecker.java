/*
 * Judges a recognised spoken answer against the expected and forbidden characters stored for one
 * question in recordArray. Matching works per character: a single shared character counts as a
 * hit. checkAnswer gives one pass or fail, while checkKeywords reports both hits apart. Each sends
 * its diagnostic text to the optional listener and to the log.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.VideoRecordAIParam;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class AnswerChecker {
    private static final String TAG = "com.evtanix.plat.kaihu.activity.khstep.video.d.c";
    private ResultListener listener;

    /**
     * True as soon as any one character of sub occurs in full, so "ab" against "xbz" hits on b. An
     * empty sub always gives false.
     */
    private boolean containsAnyChar(String sub, String full) {
        for (int i = 0; i < sub.length(); i++) {
            if (full.indexOf(sub.substring(i, i + 1)) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empty speech fails when either keyword string is set. Otherwise a set expected string needs
     * a hit and a set forbidden string must have none. With expected "是" and forbidden "不", "是的"
     * passes and "不是" fails.
     */
    private boolean isPassed(String speakStr, String asrContent, String asrNoContent) {
        if (TextUtils.isEmpty(speakStr) && hasAsrContent(asrContent, asrNoContent)) {
            return false;
        }

        if (!TextUtils.isEmpty(asrContent) && !containsAnyChar(asrContent, speakStr)) {
            return false;
        }

        if (!TextUtils.isEmpty(asrNoContent) && containsAnyChar(asrNoContent, speakStr)) {
            return false;
        }

        return true;
    }

    private boolean hasAsrContent(String asrContent, String asrNoContent) {
        return !TextUtils.isEmpty(asrContent) || !TextUtils.isEmpty(asrNoContent);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(String msg);
    }

    public boolean[] checkKeywords(String speakStr, int iQuestionNum,VideoRecordAIParam mVideoRecordAIParam) {
        String asrContent;
        String asrNoContent;
        boolean[] ans = new boolean[2];

        // A question index past the array returns {false, false}.
        if (iQuestionNum >= mVideoRecordAIParam.recordArray.length) {
            return ans;
        }

        asrContent = mVideoRecordAIParam.recordArray[iQuestionNum].asrContent;
        asrNoContent = mVideoRecordAIParam.recordArray[iQuestionNum].asrNoContent;

        ans[0] = containsAnyChar(asrNoContent, speakStr);
        ans[1] = containsAnyChar(asrContent, speakStr);

        String msg = "识别：" + "\n" + "预期:" + asrContent + "  禁止:" + asrNoContent + "  识别:" + speakStr
                + "  禁止:" + ans[0] + "  满足:" + ans[1];

        if (listener != null) {
            listener.onResult(msg);
        }

        KaiHuLogger.debug(TAG, msg);
        return ans;
    }

    public boolean checkAnswer(String speakStr, int questionNum,VideoRecordAIParam mVideoRecordAIParam) {
        String asrContent;
        String asrNoContent;

        // Unlike checkKeywords, a question index past the array counts as passed.
        if (questionNum >= mVideoRecordAIParam.recordArray.length) {
            return true;
        }

        asrContent = mVideoRecordAIParam.recordArray[questionNum].asrContent;
        asrNoContent = mVideoRecordAIParam.recordArray[questionNum].asrNoContent;

        boolean passed = isPassed(speakStr, asrContent, asrNoContent);
        String msg = "\n预期:" + asrContent + "  禁止:" + asrNoContent + "  识别文案:" + speakStr + "  通过:" + passed;

        if (listener != null) {
            listener.onResult(msg);
        }

        KaiHuLogger.debug(TAG, msg);

        return passed;
    }
}
