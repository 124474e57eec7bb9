/*
 * Speaks repeated sentences end to end against a local SynthesizeServer. The channel's request URL
 * points at the server, the media shadow gives every item a 20 ms duration, the SDK is initialized
 * and CommunicationService is set up. The text is then spoken while the main looper advances in 20
 * ms steps until "finish" or "error" arrives, or 20 s pass. The Recorder listener logs lifecycle
 * events as strings and counts audio chunks. Both tests expect exactly start then finish, two text
 * requests and one chunk per sentence. The channel is stopped before and after each test because
 * its state is static.
 */
package com.zenvivo.customSynthesize.library.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zenvivo.customSynthesize.library.SynthesizeConfig;
import com.zenvivo.customSynthesize.library.SynthesizeListener;
import com.zenvivo.customSynthesize.library.SynthesizeSdk;
import com.zenvivo.customSynthesize.library.model.AudioChunk;
import com.zenvivo.customSynthesize.library.model.TtsParams;
import com.zenvivo.customSynthesize.library.session.CommunicationService;
import com.zenvivo.customSynthesize.server.SynthesizeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SynthesizeChannelTest.ShadowSpeedMediaPlayer.class)
public class SynthesizeChannelTest {
    private SynthesizeServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Incremented once per onAudioChunk; both tests expect it to equal the sentence count.
     */
    private int chunks;

    /**
     * The synthesis settings are process-wide: a screen that synthesized before (the AI recording
     * screen turns auto-play off) leaves them set. Back to the SDK's own settings, which play.
     */
    @Before
    public void setUp() {
        SynthesizeChannel.stopSpeaking();
        SynthesizeConfig.getInstance().setAutoCheck(true);
    }

    @After
    public void tearDown() throws Exception {
        // Stops any speech still running so it cannot reach the next test; the server was created
        // in speakSentences.
        SynthesizeChannel.stopSpeaking();
        server.close();
    }

    @Test
    public void longTextIsSplitIntoTwoRequestsAndPlayedToTheEnd() throws Exception {
        speakSentences(50);
        // Comparing the whole list rules out any pause, stop or error between start and finish.
        assertEquals("[start, finish]", events.toString());
        assertEquals(2, server.getTextRequests());
        assertEquals(50, chunks);
        // The speaking flag is cleared once the listener has heard finish.
        assertTrue(!SynthesizeChannel.isSpeaking());
    }

    /** 43 sentences fill one request but for the last: it goes in a second one and is played. */
    @Test
    public void lastSentenceThatDoesNotFitIsSentAndPlayed() throws Exception {
        speakSentences(43);
        assertEquals("[start, finish]", events.toString());
        assertEquals(2, server.getTextRequests());
        assertEquals(43, chunks);
    }

    /** Speaks the same seven-character sentence the given number of times, until it finishes. */
    private void speakSentences(int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new SynthesizeServer("app-1", "key-1");
        SynthesizeChannel.requestUrl = server.getUrl();
        // MediaInfo(20, 0) means a 20 ms duration with no preparation delay, so each chunk
        // finishes within one idleFor step.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20, 0));
        SynthesizeSdk.init(app, "app-1", "key-1");
        Robolectric.setupService(CommunicationService.class);

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each sentence is seven characters including the full stop, so 50 copies make 350
            // characters and 43 make 301.
            text.append("今天天气很好。");
        }
        SynthesizeChannel.setListener(new Recorder());
        SynthesizeChannel.startSpeaking(app, new TtsParams(), text.toString());

        // On timeout the loop simply ends, and the asserts then show whatever events did arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!events.contains("finish") && !events.contains("error") && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // idleFor advances the looper clock by 20 ms, enough for a 20 ms media item to
            // complete and report.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private class Recorder implements SynthesizeListener {
        public void onStart() { events.add("start"); }
        public void onResume() { events.add("resume"); }
        public void onPause() { events.add("pause"); }
        public void onStop() { events.add("stop"); }
        public void onFinish() { events.add("finish"); }
        /**
         * The error type and message go into the event string, so a failed list assertion shows
         * the cause.
         */
        public void onError(int errorType, String errorMsg) { events.add("error " + errorType + " " + errorMsg); }
        public void onAudioChunk(AudioChunk audio) { chunks++; }
        public void onPlayProgress(float progress, int readBeginIndex, int singleWordIndex, String text) { }
        public void onSentence(String text) { }
    }

    /** The stock MediaPlayer shadow keeps no playback params (a device always has some). */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at 1f, normal speed, which getPlaybackParams reports until a speed is set.
         */
        private float speed = 1f;

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // Returns fresh params that carry only the stored speed.
            return new PlaybackParams().setSpeed(speed);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            try {
                speed = params.getSpeed();
            } catch (IllegalStateException unset) {
                // a device keeps the current speed when the params leave it unset
            }
        }
    }
}
