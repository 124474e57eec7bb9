/*
 * Follows a push message from the callback service to the app. Preferences first hold the client's
 * app and user ids, and PushService is created and started. An intent with the push-message action
 * and a PushMessage extra then starts the app's subclass, which records each message's content in
 * the shared static list. The test expects one delivered message and one cached feedback entry
 * under push_feedback_cache. That entry's pushid comes from the ID inside the message content, and
 * its userid comes from the stored preferences.
 */
package com.evtanix.android.pushservice.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evtanix.android.pushservice.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushCallbackReceiveServiceTest {
    /**
     * Static because Robolectric creates the service instance, not the test, so the service has no
     * other way back to the test.
     */
    static final List<String> received = new ArrayList<>();

    /** An app-side callback service, as the app declares one. */
    public static class AppPushService extends PushCallbackReceiveService {
        @Override
        public void onBindCallback(int errorCode, PushMessage pushMsg) {
        }

        @Override
        public void onServiceStarted() {
        }

        @Override
        public void onMessageReceived(PushMessage pushMessage) {
            received.add(pushMessage.getContent());
        }
    }

    @Test
    public void pushMessageReachesTheAppAndItsReceiptIsFedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the ids are on disk before either service starts.
        app.getSharedPreferences("push_client_info", Context.MODE_PRIVATE).edit()
                .putString("app_id", "kaihu").putString("user_id", "u-9").commit();
        // Started before the callback service; the last assertion expects its static instance to
        // be set by then.
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);

        PushMessage message = new PushMessage();
        message.setAppId("kaihu");
        message.setTitle("title");
        // The content is itself JSON; its ID value is what must reappear as pushid in the cached
        // feedback.
        message.setContent("{\"ID\":\"p-42\",\"CONTENT\":\"hello\"}");
        Intent intent = new Intent().putExtra("callbackaction", "callbackaction_pushmsg").putExtra("callbackmsg", message);
        Robolectric.buildService(AppPushService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        Set<String> cached = app.getSharedPreferences("push_feedback_cache", Context.MODE_PRIVATE)
                .getStringSet("feedback", null);
        assertEquals(1, cached.size());
        JSONObject feedback = new JSONObject(cached.iterator().next());
        assertEquals("p-42", feedback.getString("pushid"));
        assertEquals("u-9", feedback.getString("userid"));
        assertEquals("PR", feedback.getString("type"));
        assertTrue(PushService.instance != null);
    }
}
