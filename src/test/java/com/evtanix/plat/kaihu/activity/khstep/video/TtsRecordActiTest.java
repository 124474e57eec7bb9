/*
 * Runs the TTS recording screen against local synthesis and recognition servers. setUp starts both
 * servers, points the SDKs at them through a static URL and system properties, and fakes a front
 * camera and a microphone that returns silence at real-time pace. tearDown undoes those steps. The
 * first test starts the screen from a hand-built AiVideoRecordTask and feeds growing recognizer
 * text by reflection. The second test starts the screen directly and plugs in a headset. await
 * both sleeps in real time and advances the main looper, so replies that arrive outside the looper
 * can land between polls.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.jsbridge.H5KhTask.AiVideoRecordTask;
import com.evtanix.plat.kaihu.manager.SpeechInput;
import com.evtanix.plat.kaihu.model.TtsRecordParam;
import com.zenvivo.customSynthesize.library.SynthesizeConfig;
import com.zenvivo.customSynthesize.library.SynthesizeSdk;
import com.zenvivo.customSynthesize.library.engine.SynthesizeChannel;
import com.zenvivo.customSynthesize.library.session.CommunicationService;
import com.zenvivo.customSynthesize.server.SynthesizeServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.recognize.RecognizeEngine;
import app.recognize.RecognizeListener;
import app.recognize.RecognizerFacade;
import app.recognize.server.SpeechServer;
import session.SpeechClient;

/**
 * TTS recording: the page's AI recording request (AiVideoRecordTask, which no action name reaches)
 * opens the screen, its prompts are synthesized and spoken while the camera records, a spoken "是"
 * ends the answer, and the page is told the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsRecordActiTest {
    /**
     * The prompts the recognizer later hears, in heard, begin with topTipText followed by
     * realPlayText. realPlayText is showPlayText without its question mark.
     */
    private static final String REQUEST = "{\"action\":\"aiVideoRecord\",\"reqId\":\"8\",\"param\":{\"topTipText\":\"请正对镜头\","
            + "\"showPlayText\":\"您是否自愿开户？\",\"realPlayText\":\"您是否自愿开户\",\"endPlayText\":\"回答完毕\"}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private SynthesizeServer tts;
    private SpeechServer asr;

    @Before
    public void setUp() throws Exception {
        // the synthesis and recognition services running, the speech SDKs given their app credentials
        tts = new SynthesizeServer("YOUR_APP_ID", "YOUR_APP_SECRET");
        SynthesizeChannel.requestUrl = tts.getUrl();
        // stopSpeaking runs here and in tearDown, so each test starts and ends with synthesis
        // stopped.
        SynthesizeChannel.stopSpeaking();
        SynthesizeSdk.init(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
        // Robolectric records started services without creating them, so the service is built and
        // its lifecycle run here.
        Robolectric.setupService(CommunicationService.class);
        asr = new SpeechServer("app-1", "key-1");
        // The recognition client reads its server host and port from these properties. tearDown
        // clears them so later tests do not inherit them.
        System.setProperty("speech.server.host", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("speech.server.port", String.valueOf(asr.getPort()));
        RecognizerFacade.init(app, "app-1", "key-1");
        // Each synthesized or played clip lasts 200 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        WebPage.frontCamera();
        // the microphone hears a quiet room as time goes by (16 kHz 16-bit: 32 bytes a millisecond)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The read is paced to the bytes asked for: 3200 bytes sleeps 100 ms. Math.max
                    // keeps reads under 32 bytes from returning at once, which would spin the
                    // reading thread.
                    Thread.sleep(Math.max(1, sizeInBytes / 32));
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so that the thread stopping the read can
                    // still see it.
                    Thread.currentThread().interrupt();
                }
                // The buffer is left untouched and reported as fully read.
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        SynthesizeChannel.stopSpeaking();
        SynthesizeConfig.getInstance().setAutoCheck(true);
        // SpeechInput and SpeechClient are reached through getInstance, so their state outlives
        // the activity. Releasing them here keeps a session from leaking into the next test.
        SpeechInput.getInstance(app).release(app);
        SpeechClient.getInstance().closeSession(0);
        ShadowAudioRecord.clearSource();
        System.clearProperty("speech.server.host");
        System.clearProperty("speech.server.port");
        tts.close();
        asr.close();
    }

    @Test
    public void spokenYesEndsTheAnswerAndThePageGetsTheRecording() throws Exception {
        WebPage page = new WebPage();
        // The task is filled through an instance initializer with the host activity, the bridge
        // and the request JSON, because no action name makes parseH5Kh yield this task.
        AiVideoRecordTask task = new AiVideoRecordTask() {{
            mActi = page.host;
            mKhJs = page;
            jsonObj = new JSONObject(REQUEST);
        }};
        TtsRecordActi acti = page.send(TtsRecordActi.class, task).get();
        // The screen shows showPlayText, question mark included, not realPlayText.
        assertEquals("您是否自愿开户？", ((TextView) acti.findViewById(R.id.tv_show_content)).getText().toString());
        RecordSurfaceView preview = acti.findViewById(R.id.sf_view_video);
        WebPage.showPreview(preview);
        ListView chat = acti.findViewById(R.id.lv_customer_server);

        // The output path is captured as soon as recording starts, because the reply must name
        // this same file.
        await(() -> preview.recorder != null); // prompts synthesized, the opening prompt spoken: recording
        String video = shadowOf(preview.recorder).getOutputPath();
        await(() -> chat.getAdapter().getCount() == 2); // the question spoken: "请大声回答"
        idle(1200); // the answer is taken from here on: the user answers
        // The recognizer's current text grows over the session and includes the spoken prompts.
        // The answer is therefore what follows the prompt text: the second result adds "请大声回答是的".
        heard("请正对镜头您是否自愿开户");
        heard("请正对镜头您是否自愿开户请大声回答是的");
        idle(100);
        // The third chat line appears within 100 ms of looper time of hearing "是", well before a 5
        // s answer window would run out.
        assertEquals(3, chat.getAdapter().getCount()); // "是" taken at once, not after the 5 s answer time
        await(acti::isFinishing); // the closing prompt spoken, the recording stopped

        assertEquals(Activity.RESULT_OK, shadowOf(acti).getResultCode());
        page.resultOf(acti);
        JSONObject param = page.reply.getJSONObject("param");
        // Here videoData is the recorded file's path, not its Base64 bytes as on the other
        // recording screens.
        assertEquals(video, param.getString("videoData"));
        // The synthesis server saw three text requests over the whole run.
        assertEquals(3, tts.getTextRequests());
    }

    @Test
    public void headsetPluggedInWhileRecordingEndsThePage() throws Exception {
        // Permissions are granted up front because this test bypasses WebPage.send, which answers
        // the system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TtsRecordParam param = new TtsRecordParam();
        param.parse(new JSONObject(REQUEST).getJSONObject("param"));
        // createIntent carries the parsed param. setup runs create, start and resume.
        TtsRecordActi acti = Robolectric.buildActivity(TtsRecordActi.class, TtsRecordActi.createIntent(app, param)).setup().get();
        RecordSurfaceView preview = acti.findViewById(R.id.sf_view_video);
        WebPage.showPreview(preview);
        await(() -> preview.recorder != null);

        // Turning the headset on alone notifies nobody. The broadcast reaches the screen's
        // receiver, and idle(0) runs what was posted without advancing the clock.
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(true); // the user plugs in a headset
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        idle(0);

        assertTrue(acti.isFinishing());
        assertEquals("视频录制过程请勿使用耳机，谢谢。", ShadowToast.getTextOfLatestToast());
    }

    /** The recognizer hears more of what is said: its listener gets the current text. */
    private void heard(String text) throws Exception {
        // Reflection reaches the listener through RecognizeEngine's core field, then the
        // resultListener field of SpeechRecognizer2. This is how the test hands the screen
        // recognizer text without real audio.
        Field core = RecognizeEngine.class.getDeclaredField("core");
        core.setAccessible(true);
        Field listener = app.recognize.record.SpeechRecognizer2.class.getDeclaredField("resultListener");
        listener.setAccessible(true);
        ((RecognizeListener) listener.get(core.get(RecognizeEngine.getInstance(app)))).onCurrentResult(text);
    }

    private static void idle(long ms) {
        // Runs every main-looper task due within the next ms of looper time and advances the clock
        // by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s of real time. Each round sleeps 10 ms and advances the looper 50 ms,
        // so up to about 1500 rounds, or roughly 75 s of looper time, can pass.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle(50);
        }
        // Checking once more after the loop makes a timeout fail the test instead of returning
        // quietly.
        assertTrue(condition.call());
    }
}
