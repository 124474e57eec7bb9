/*
 * Logs into the AnyChat SDK before each test, then drives the QueueManager singleton with start
 * and records what it reports through a listener that keeps queue positions and error codes.
 * Joining queue "1" yields exactly one position, 1, and no error. Queue "404" yields one error and
 * no position. An agent notice left unanswered for the 30 s passed to start yields the single
 * error 100100.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import static org.junit.Assert.assertEquals;

import com.soltetra.anychat.main.AnyChatInitOpt;
import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.main.AnyChatSDK;
import com.soltetra.anychat.util.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The live queue on the AnyChat stand-in: area, queue and position; an unknown queue and an unanswered call are errors. */
@RunWith(RobolectricTestRunner.class)
public class QueueManagerTest {
    private final List<Integer> positions = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    /**
     * Only currentPos and errCode are kept; area and service notices are ignored.
     */
    private final QueueListener listener = new QueueListener() {
        @Override
        public void onQueueError(AnyChatResult result) {
            errors.add(result.errCode);
        }

        @Override
        public void onProcessChanged(JSONObject data) {
            positions.add(data.optInt("currentPos"));
        }

        @Override
        public void onAreaChanged(JSONObject data) {
        }

        @Override
        public void onServiceNotify(JSONObject data) {
        }
    };

    @Before
    public void login() {
        AnyChatSDK.getInstance().sdkInit(new AnyChatInitOpt("u1", "u1", "p", "127.0.0.1", 8906, null));
        // Runs work the SDK posts during init before the test starts queueing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void enqueuesFirstInLine() {
        QueueManager.getInstance().addListener(listener);
        // The fourth argument, 30, is the same span the unanswered-call test lets pass.
        QueueManager.getInstance().start(7, "1", "1", 30, "info");
        ShadowLooper.idleMainLooper();

        assertEquals(1, positions.size());
        assertEquals(1, (int) positions.get(0));
        assertEquals(0, errors.size());
        // Ends this test's queue session before the singleton is used again by another test.
        QueueManager.getInstance().stop(true);
    }

    @Test
    public void unknownQueueReportsError() {
        QueueManager.getInstance().addListener(listener);
        QueueManager.getInstance().start(7, "1", "404", 30, "info");
        ShadowLooper.idleMainLooper();

        assertEquals(0, positions.size());
        assertEquals(1, errors.size());
    }

    @Test
    public void unansweredCallEndsAfterTheWaitTime() {
        QueueManager.getInstance().addListener(listener);
        QueueManager.getInstance().start(7, "1", "1", 30, "info");
        ShadowLooper.idleMainLooper();
        // Called directly on the manager, not through the SDK, with only an agentId.
        QueueManager.getInstance().onServiceNotify(new JSONObject().put("agentId", 9)); // an agent takes the customer

        // Advances the looper clock by exactly the 30 seconds passed to start, so the wait has run
        // out.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // the agent does not answer
        assertEquals(1, errors.size());
        assertEquals(100100, (int) errors.get(0));
    }
}
