/*
 * Runs the speech recognizer against a local RecognizeServer, feeding it synthetic microphone
 * audio through ShadowAudioRecord. The audio is a square wave of ±3000 that flips every 16
 * samples, and each read takes 20 ms. The created CommunicationService only receives its start
 * intent when deliverConnectStart hands it over. The test checks three things in order. Start
 * gives start of speech. Stop gives "end 24" and then a final result with nonzero durations, plus
 * one audio end at the server. A second start followed by cancel gives only "start" and no further
 * audio end.
 */
package com.zenvivo.recognize.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenvivo.recognize.library.h.RecognizeResult;
import com.zenvivo.recognize.library.session.CommunicationService;
import com.zenvivo.recognize.server.RecognizeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognizeManagerTest {
    private RecognizeServer server;
    private Application app;
    private ServiceController<CommunicationService> service;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes little-endian 16-bit samples, where i / 2 is the sample index. Samples 0
                // to 15 are +3000 (bytes 0xB8, 0x0B) and samples 16 to 31 are -3000. The loop
                // condition skips a trailing odd byte.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short s = (short) ((i / 2) % 32 < 16 ? 3000 : -3000);
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                try {
                    // The 20 ms sleep paces reads like a live microphone instead of returning
                    // audio as fast as it is asked for.
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                // Reports every requested byte as read.
                return size;
            }
        });
        server = new RecognizeServer("app-1", "key-1");
        AsrConfig.getInstance().setServer("127.0.0.1", server.getPort());
        AsrSdk.init(app, "app-1", "key-1");
        // The service is created here but gets no start command; deliverConnectStart supplies it.
        service = Robolectric.buildService(CommunicationService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // Cancels any session still running on the shared manager so it cannot reach the next
        // test.
        RecognizeManager.getInstance(app).cancelRecognize();
        server.close();
    }

    @Test
    public void startStopAndCancelDoWhatTheySay() throws Exception {
        RecognizeManager manager = RecognizeManager.getInstance(app);
        manager.setRecognizeListener(new Recorder());

        manager.startRecognize();
        deliverConnectStart();
        await(() -> events.contains("start"));
        // About 300 ms of audio is captured before stopping, so the final result has positive
        // durations.
        Thread.sleep(300);
        manager.stopRecognize();
        await(() -> events.stream().anyMatch(e -> e.startsWith("final")));
        // The event right after "start" must be the end of speech with code 24.
        assertEquals("end 24", events.get(events.indexOf("start") + 1));
        String finalResult = events.get(events.size() - 1);
        // The pattern accepts only positive integers without leading zeros for both durations.
        assertTrue(finalResult, finalResult.matches("final \\[audio [1-9]\\d* ms, voiced [1-9]\\d* ms\\]"));
        assertEquals(1, server.getAudioEnds());

        events.clear();
        manager.startRecognize();
        deliverConnectStart();
        await(() -> events.contains("start"));
        manager.cancelRecognize();
        // The wait and the idle give any late callback time to appear; the event list and the
        // audio-end count must stay unchanged, showing that cancel sent neither.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start]", events.toString());
        assertEquals(1, server.getAudioEnds());
    }

    /** The system would run the started service's onStartCommand with the start intent. */
    private void deliverConnectStart() {
        Intent intent;
        // Drains every started-service intent and runs onStartCommand only for intents that carry
        // "connect_recognize_key"; all others are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.hasExtra("connect_recognize_key")) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /**
     * Waits up to 10 s, advancing the main looper by 10 ms each round; on failure the message is
     * the event list.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(events.toString(), condition.call());
    }

    private class Recorder implements RecognizeListener {
        public void onStartOfSpeech() { events.add("start"); }
        public void onEndOfSpeech(int errorCode) { events.add("end " + errorCode); }
        public void onFinalResult(RecognizeResult result) { events.add("final " + result.getResult()); }
        public void onCurrentResult(String result) { }
        public void onError(int errorCode, String error) { events.add("error " + errorCode + " " + error); }
    }
}
