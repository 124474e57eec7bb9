/*
 * Runs the AI recording screen with a local synthesis server and drives the recognizer by
 * reflection. Both tests send the same one-question videoRecordAi request, wait until
 * record_start_iv is clickable, tap it, and let 1.5 s of looper time pass before feeding a final
 * result. "是的" contains asrContent "是", and the screen then finishes with the video. "不是" contains
 * a character of asrNoContent "否不" and leaves the screen open with the retry dialog. setUp and
 * tearDown start and stop synthesis around each test.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.zenvivo.customSynthesize.library.SynthesizeConfig;
import com.zenvivo.customSynthesize.library.SynthesizeSdk;
import com.zenvivo.customSynthesize.library.engine.SynthesizeChannel;
import com.zenvivo.customSynthesize.library.session.CommunicationService;
import com.zenvivo.customSynthesize.server.SynthesizeServer;
import com.zenvivo.recognize.library.RecognizeListener;
import com.zenvivo.recognize.library.RecognizeManager;
import com.zenvivo.recognize.library.h.RecognizeResult;
import com.zenvivo.recognize.library.recognizer.SpeechRecognizer2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * AI recording: the page's videoRecordAi request opens the screen, the question is synthesized and
 * spoken while recording, the spoken answer is checked, and the page gets the video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordAIActiTest {
    /**
     * recordArray holds a single question. Its hintContent uses "|" as a separator, ttsContent is
     * the text sent for synthesis, and asrContent and asrNoContent are the expected and forbidden
     * words.
     */
    private static final String REQUEST = "{\"action\":\"videoRecordAi\",\"reqId\":\"6\",\"param\":{\"recordGap\":2,"
            + "\"recordArray\":[{\"hintContent\":\"您是否|本人|开户\",\"ttsContent\":\"您是否本人开户\",\"asrContent\":\"是\",\"asrNoContent\":\"否不\"}]}}";
    private SynthesizeServer tts;

    @Before
    public void setUp() throws Exception {
        // the app started the speech SDKs at its start (MainActi), with the synthesis service running
        tts = new SynthesizeServer("YOUR_APP_ID", "YOUR_APP_SECRET");
        // The synthesis channel's static request URL is set to the local server before the SDK is
        // initialized with its credentials.
        SynthesizeChannel.requestUrl = tts.getUrl();
        SynthesizeChannel.stopSpeaking();
        SynthesizeSdk.init(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_SECRET");
        // Robolectric does not create started services by itself, so the communication service is
        // built here.
        Robolectric.setupService(CommunicationService.class);
        // Every clip reports 200 ms, so a played clip completes after that much looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        WebPage.frontCamera();
    }

    @After
    public void tearDown() throws Exception {
        SynthesizeChannel.stopSpeaking();
        SynthesizeConfig.getInstance().setAutoCheck(true);
        tts.close();
    }

    @Test
    public void rightSpokenAnswerHandsTheVideoToThePage() throws Exception {
        WebPage page = new WebPage();
        VideoRecordAIActi acti = page.send(VideoRecordAIActi.class, REQUEST).get();
        SurfaceView preview = acti.findViewById(R.id.sf_view_video);
        WebPage.showPreview(preview);
        // The wait is polled in real time, because synthesis replies arrive from the server
        // outside the main looper.
        await(() -> acti.findViewById(R.id.record_start_iv).isClickable()); // question synthesized, intro played

        acti.findViewById(R.id.record_start_iv).performClick();
        idle(1500); // the question is shown and spoken, then the answer time runs
        // The final result arrives while recording is still running.
        userSays("是的");
        // The recorder's output file gets WebPage.RECORDING before the screen finishes, so the
        // reply can be compared against those bytes.
        WebPage.writeRecording(shadowOf(((RecordSurfaceView) preview).recorder).getOutputPath());
        await(acti::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(acti).getResultCode());
        page.resultOf(acti);
        assertEquals(Base64.encodeToString(WebPage.RECORDING, Base64.NO_WRAP),
                page.reply.getJSONObject("param").getString("videoData").replace("\n", ""));
        // With one question, exactly one text reached the synthesis server.
        assertEquals(1, tts.getTextRequests());
    }

    @Test
    public void wrongSpokenAnswerOffersToRecordAgain() throws Exception {
        WebPage page = new WebPage();
        VideoRecordAIActi acti = page.send(VideoRecordAIActi.class, REQUEST).get();
        WebPage.showPreview(acti.findViewById(R.id.sf_view_video));
        await(() -> acti.findViewById(R.id.record_start_iv).isClickable());

        acti.findViewById(R.id.record_start_iv).performClick();
        idle(1500);
        userSays("不是");
        // Six more seconds of looper time pass, and the screen still has not finished: a forbidden
        // word does not end it.
        idle(6000);

        assertFalse(acti.isFinishing());
        // The retry message is read from the most recent dialog's tv_content.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(acti.getString(R.string.kaihu_answer_not_right_retry), message.getText().toString());
    }

    /** The recognizer hears the user: its listener gets the final result. */
    private static void userSays(String text) throws Exception {
        // The path to the listener is RecognizeManager's engine field, then SpeechRecognizer2's
        // listener field. onFinalResult is called with the text in both text positions of the
        // result.
        Field engine = RecognizeManager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Field listener = SpeechRecognizer2.class.getDeclaredField("listener");
        listener.setAccessible(true);
        RecognizeListener heard = (RecognizeListener) listener.get(engine.get(RecognizeManager.getInstance(RuntimeEnvironment.getApplication())));
        heard.onFinalResult(new RecognizeResult("0", text, "0", text));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to 15 s of real time. Each round sleeps 10 ms and advances the looper 50
        // ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle(50);
        }
        // The last check makes a timeout fail the test.
        assertTrue(condition.call());
    }
}
