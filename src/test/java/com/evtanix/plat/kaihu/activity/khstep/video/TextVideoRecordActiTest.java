/*
 * Checks the text recording screen. A videoRecord request's recordContent must show in
 * tv_record_info cleaned of its separators. A tap starts recording, 3 s pass, the test writes the
 * recording file, and a second tap stops it with RESULT_OK. The page then gets the file's bytes.
 * SpeakingRecorder makes the recorder report a loud peak amplitude of 6000 throughout.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.SurfaceView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Text recording: the page's videoRecord request shows the text, the user reads it aloud while recording, and the page gets the video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.SpeakingRecorder.class)
public class TextVideoRecordActiTest {

    @Test
    public void recordsWhileTheTextShowsAndHandsTheVideoToThePage() throws Exception {
        WebPage.frontCamera();
        WebPage page = new WebPage();
        TextVideoRecordActi acti = page.send(TextVideoRecordActi.class,
                "{\"action\":\"videoRecord\",\"reqId\":\"5\",\"param\":{\"recordContent\":\"本人张三 |自愿开户\",\"miniRecordTime\":2,\"maxRecordTime\":10}}").get();
        // "本人张三 |自愿开户" is shown as "本人张三自愿开户": both the space and the "|" are dropped.
        assertEquals("本人张三自愿开户", ((TextView) acti.findViewById(R.id.tv_record_info)).getText().toString());
        SurfaceView preview = acti.findViewById(R.id.sf_view_video);
        WebPage.showPreview(preview);

        acti.findViewById(R.id.iv_record).performClick();
        // The 3 s run is past this request's miniRecordTime of 2 (spelled so here, unlike
        // readRecord's minRecordTime) and under maxRecordTime 10.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        WebPage.writeRecording(shadowOf(((RecordSurfaceView) preview).recorder).getOutputPath());
        acti.findViewById(R.id.iv_record).performClick();

        // The result is read from the screen's shadow, and resultOf passes it to the task, which
        // calls rspWeb.
        assertEquals(Activity.RESULT_OK, shadowOf(acti).getResultCode());
        page.resultOf(acti);
        assertEquals(Base64.encodeToString(WebPage.RECORDING, Base64.NO_WRAP),
                page.reply.getJSONObject("param").getString("videoData").replace("\n", ""));
    }
}
