package com.evtanix.plat.kaihu.activity.khstep.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;
import android.view.SurfaceView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Audio recording: the page's videoRecord request with a media URL plays the question audio while
 * recording, the recording ends by itself after the answer time, and the page gets the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.SpeakingRecorder.class)
public class AudioVideoRecordActiTest {

    @Test
    public void playsTheQuestionRecordsTheAnswerAndHandsTheVideoToThePage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        WebPage.frontCamera();
        Application app = RuntimeEnvironment.getApplication();
        String mediaUrl = "http://127.0.0.1:1/media/q1.mp3";
        // the question audio was fetched for this URL before (a first use downloads it)
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.getAudioDir(app), HashUtils.hash(mediaUrl) + ".mp3"))) {
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        WebPage page = new WebPage();
        AudioVideoRecordActi acti = page.send(AudioVideoRecordActi.class, "{\"action\":\"videoRecord\",\"reqId\":\"7\",\"param\":"
                + "{\"recordType\":2,\"mediaUrl\":\"" + mediaUrl + "\",\"recordContent\":\"请回答您是否本人开户\"}}").get();
        SurfaceView preview = acti.findViewById(R.id.sf_view_video);
        WebPage.showPreview(preview);
        assertFalse(acti.findViewById(R.id.iv_record).isEnabled()); // while the notice plays
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(acti.findViewById(R.id.iv_record).isEnabled());

        acti.findViewById(R.id.iv_record).performClick();
        WebPage.writeRecording(shadowOf(((RecordSurfaceView) preview).recorder).getOutputPath());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); // the question plays, then 5 s for the answer

        assertTrue(acti.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(acti).getResultCode());
        page.resultOf(acti);
        assertEquals(Base64.encodeToString(WebPage.RECORDING, Base64.NO_WRAP),
                page.reply.getJSONObject("param").getString("videoData").replace("\n", ""));
    }
}
