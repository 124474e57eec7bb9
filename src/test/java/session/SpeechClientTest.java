/*
 * Runs the SpeechClient singleton against a local SpeechServer that holds app-1/key-1, passing the
 * host and port through system properties before RecognizerFacade.init. In the first test, a
 * connect requests a token and the state change sends 100 ms of silence plus an audio end; the
 * final text must describe those 100 ms. The test then closes and restarts the session and expects
 * a second connect. In the second test, a wrong key must give state error -2101. Waits alternate
 * between main-looper idles and short latch waits.
 */
package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.recognize.RecognizerFacade;
import app.recognize.server.SpeechServer;
import app.recognize.session.SessionClient;
import app.recognize.session.observer.ConnectionListener;
import callback.StateListener;
import callback.TextListener;

@RunWith(RobolectricTestRunner.class)
public class SpeechClientTest {
    private SpeechServer server;

    @After
    public void tearDown() throws Exception {
        // Closes session 0 on the shared client so it cannot reach the next test; server is null
        // if start never ran.
        SpeechClient.getInstance().closeSession(0);
        if (server != null) server.close();
    }

    @Test
    public void startedSessionGetsTokenAndFinalTextThenClosesAndStartsAgain() throws Exception {
        start("key-1");

        // The count of 2 covers the first connection and the one after the restart. On the first
        // connection the count falls from 2 to 1 and a token is requested; on the second it falls
        // to 0 and no token is requested.
        final CountDownLatch connected = new CountDownLatch(2);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> text = new AtomicReference<>();
        SpeechClient client = SpeechClient.getInstance();
        client.setHandler(new ConnectionListener() {
            @Override public void onConnected() {
                connected.countDown();
                if (connected.getCount() == 1) SessionClient.requestToken(0);
            }
            @Override public void onDisconnected() { }
        });
        client.setStateListener(new StateListener() {
            @Override public void onStateChanged(int status) {
                SessionClient.sendAudio(new byte[3200]); // 100 ms of 16 kHz 16-bit audio
                SessionClient.sendAudioEnd();
            }
            @Override public void onError(int retCode) { text.set("error " + retCode); done.countDown(); }
        });
        client.setTextListener(new TextListener() {
            @Override public void onError(int code, String msg) { text.set("error " + code); done.countDown(); }
            @Override public void onText(String t) { text.set(t); done.countDown(); }
            @Override public void onCurrentText(String t) { }
        });

        client.startSession(0);
        assertTrue(await(done));
        // The server reports the duration of the 3200 bytes it received.
        assertEquals("[audio 100 ms]", text.get());

        client.closeSession(0);
        client.startSession(0);
        // Succeeds only once the restarted session has connected again.
        assertTrue(await(connected));
    }

    @Test
    public void wrongCredentialsAreRefused() throws Exception {
        start("key-2");
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> answer = new AtomicReference<>();
        SpeechClient client = SpeechClient.getInstance();
        client.setHandler(new ConnectionListener() {
            @Override public void onConnected() { SessionClient.requestToken(0); }
            @Override public void onDisconnected() { }
        });
        client.setStateListener(new StateListener() {
            @Override public void onStateChanged(int status) { answer.set("granted"); done.countDown(); }
            @Override public void onError(int retCode) { answer.set("error " + retCode); done.countDown(); }
        });

        client.startSession(0);
        assertTrue(await(done));
        // With "key-2" the state listener gets the error and no grant.
        assertEquals("error -2101", answer.get());
    }

    /** The server holds app-1/key-1; the client is given app-1 and the key. */
    private void start(String appKey) throws Exception {
        server = new SpeechServer("app-1", "key-1");
        // The loopback address keeps the client on the local server.
        System.setProperty("speech.server.host", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("speech.server.port", String.valueOf(server.getPort()));
        RecognizerFacade.init(RuntimeEnvironment.getApplication(), "app-1", appKey);
    }

    /** Waits up to 10 s, running what the client posts to the main thread meanwhile. */
    private static boolean await(CountDownLatch latch) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s. The main looper is idled before each wait so
        // callbacks the client posts there can run.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (latch.await(100, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }
}
