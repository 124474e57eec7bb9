package com.evtanix.plat.kaihu.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleVideoParamsTest {

    @Test
    public void videoAuthAnswerFillsTheFieldsTheRecordScreensRead() throws Exception {
        JSONObject auth = new JSONObject()
                .put("video_type", "21")
                .put("upload_url", "http://127.0.0.1/upload")
                .put("video_record_content", "first line|second line")
                .put("record_url", "http://127.0.0.1/record")
                .put("video_notice_content", "read aloud")
                .put("qs_expect_content", "I agree")
                .put("voice_match_rate", "0.8");
        SingleVideoParams params = new SingleVideoParams();
        params.initizlize(auth);

        assertArrayEquals(new String[]{"first line", "second line"}, params.serverNodes);
        assertEquals("read aloud", params.mode);
        assertEquals("I agree", params.extraOne);
        assertEquals("0.8", params.extraTwo);
        assertEquals("http://127.0.0.1/record", params.sessionId);
        // The text form the record screens are handed keeps what was read.
        SingleVideoParams copy = new SingleVideoParams();
        copy.parse(params.toString());
        assertArrayEquals(params.serverNodes, copy.serverNodes);
        assertEquals("0.8", copy.extraTwo);
    }
}
