/*
 * Drives the read-aloud screen end to end through WebPage. A readRecord request opens the screen
 * with a front camera, the preview surface is created, and the prompt audio is let play out. Two
 * taps on the record button then start and stop recording. Between the taps the test writes
 * WebPage.RECORDING to the recorder's output path, and the page's reply must carry exactly those
 * bytes, Base64-encoded.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.SurfaceView;

import com.evtanix.plat.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/** Read-aloud: the page's readRecord request opens the screen, the user reads the text while it records, and the page gets the video. */
@RunWith(RobolectricTestRunner.class)
public class ReadVideoRecordActivityTest {

    @Test
    public void recordsAndHandsTheVideoToThePage() throws Exception {
        // Every media source reports a 300 ms length, so the 400 ms idle below runs the prompt
        // past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        WebPage.frontCamera();
        WebPage page = new WebPage();
        ReadVideoRecordActivity acti = page.send(ReadVideoRecordActivity.class,
                "{\"action\":\"readRecord\",\"reqId\":\"4\",\"param\":{\"recordContent\":\"本人|张三|自愿开户\",\"minRecordTime\":2,\"maxRecordTime\":10}}").get();
        SurfaceView preview = acti.findViewById(R.id.sf_view_video);
        WebPage.showPreview(preview);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the prompt plays to its end
        assertFalse(acti.isFinishing());

        acti.findViewById(R.id.iv_record).performClick();
        // Three seconds is past the request's minRecordTime of 2 and below its maxRecordTime of
        // 10.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The recorder and its output path exist only after the first tap. The file must hold
        // WebPage.RECORDING before the stop tap, because the reply is compared against those
        // bytes.
        WebPage.writeRecording(shadowOf(((RecordSurfaceView) preview).recorder).getOutputPath());
        acti.findViewById(R.id.iv_record).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(acti).getResultCode());
        page.resultOf(acti);
        // Line breaks are stripped from the reply so that it matches the NO_WRAP encoding,
        // whatever wrapping the screen used.
        assertEquals(Base64.encodeToString(WebPage.RECORDING, Base64.NO_WRAP),
                page.reply.getJSONObject("param").getString("videoData").replace("\n", ""));
    }
}
