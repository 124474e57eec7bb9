/*
 * Launches ShareActi through its createIntent factory. It checks, from the broadcasts Robolectric
 * records on the application, that the last one sent is action_weibo_rsp and that the activity is
 * finishing. The int passed to createIntent selects the request: 0 asks for sign-in. The second
 * test shows that a page first started with 1 still signs in when an intent with 0 arrives through
 * onNewIntent.
 */
package com.evtanix.plat.kaihu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Weibo share page: a share request asks Weibo to sign in; Weibo's answer goes out as action_weibo_rsp and the page closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareActiTest {

    @Test
    public void signInAnswerIsBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ShareActi acti = Robolectric.buildActivity(ShareActi.class, ShareActi.createIntent(app, 0)).setup().get();
        // Runs the work posted to the main looper, so the answer is broadcast before the checks.
        ShadowLooper.idleMainLooper();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, since earlier ones may have been sent by
        // other code.
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("action_weibo_rsp", answer.getAction());
        // The default passed to getIntExtra is 0, so -1 can only come from the extra itself.
        assertEquals(-1, answer.getIntExtra("errorNo", 0)); // no Weibo here: the sign-in fails
        assertTrue(acti.isFinishing());
    }

    @Test
    public void shareRequestByNewIntentSignsIn() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ShareActi> controller =
                Robolectric.buildActivity(ShareActi.class, ShareActi.createIntent(app, 1)).setup();
        // The running activity receives the new intent through onNewIntent, not a fresh launch.
        controller.newIntent(ShareActi.createIntent(app, 0));
        ShadowLooper.idleMainLooper();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("action_weibo_rsp", sent.get(sent.size() - 1).getAction());
        assertTrue(controller.get().isFinishing());
    }
}
