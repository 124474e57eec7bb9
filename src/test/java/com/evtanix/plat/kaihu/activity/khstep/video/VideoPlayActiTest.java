/*
 * Checks the play screen's submit path against KaihuServer. A four-byte file is written to the
 * cache directory and its absolute path passed in as SingleVideoParams.token. A tap on btn_action
 * must then lead to the screen finishing. By then the server must have seen a getVideoResult
 * request and a video_params field containing the path.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The recorded file handed to the play page is submitted, its result queried, and the page ends. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActiTest {

    @Test
    public void submitsRecordingAndEndsOnResult() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "record.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        SingleVideoParams params = new SingleVideoParams();
        // token carries the recorded file's path, which the server later finds in video_params.
        params.token = video.getAbsolutePath();
        VideoPlayActi acti = Robolectric.buildActivity(VideoPlayActi.class, VideoPlayActi.createIntent(app, params)).setup().get();

        acti.findViewById(R.id.btn_action).performClick();

        // Up to 100 rounds of idling plus a 50 ms sleep, about 5 s. The sleeps let server replies
        // from outside the looper arrive, and the idles run what they post.
        for (int i = 0; i < 100 && !acti.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(acti.isFinishing());
        assertTrue(server.getRequests().contains("getVideoResult"));
        assertTrue(server.getField("video_params").contains(video.getAbsolutePath()));
    }
}
