package com.evtanix.plat.kaihu.activity.khstep.video.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtanix.plat.kaihu.model.VideoRecordAIParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Spoken answers of the AI recording are judged against the expected and forbidden words. */
@RunWith(RobolectricTestRunner.class)
public class AnswerCheckerTest {

    private VideoRecordAIParam param() throws Exception {
        VideoRecordAIParam p = new VideoRecordAIParam();
        p.parseJson(new JSONObject("{\"recordArray\":[{\"asrContent\":\"是\",\"asrNoContent\":\"否不\"}]}"));
        return p;
    }

    @Test
    public void expectedWordPassesAndForbiddenOrSilenceFails() throws Exception {
        AnswerChecker checker = new AnswerChecker();
        VideoRecordAIParam p = param();
        assertTrue(checker.checkAnswer("是的", 0, p));
        assertFalse(checker.checkAnswer("不是", 0, p));
        assertFalse(checker.checkAnswer("", 0, p));
        // a question past the configured list is not checked
        assertTrue(checker.checkAnswer("", 3, p));
    }
}
