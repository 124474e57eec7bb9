/*
 * Robolectric tests that build a PushMessage with payload and hand it straight to
 * PushMessageReceiverService.onMessageReceived, then check what the protocol action in the JSON
 * content leads to. With action "0" the service posts one notification whose title is the protocol
 * title and whose text is the alert. With action "5" no notification is posted; instead a request
 * containing "uploadLog" reaches the local KaihuServer, and the test polls for it because that
 * request arrives on another thread.
 */
package com.evtanix.plat.kaihu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverServiceTest {

    /**
     * Puts the title both on the message and inside the JSON protocol. The action and alert are
     * spliced into the JSON unescaped, so callers must pass values without quotes or backslashes.
     */
    private static PushMessage payload(String action, String alert) {
        PushMessage message = new PushMessage();
        message.setTitle("开户进度");
        message.setContent("{\"msgid\":7,\"alert\":\"" + alert + "\",\"protocol\":{\"title\":\"开户进度\","
                + "\"action\":\"" + action + "\",\"url\":\"https://m.example/kh\"}}");
        return message;
    }

    @Test
    public void pushPayloadPostsItsNotification() {
        // create() runs the service's onCreate, so it is set up before onMessageReceived is called
        // on it directly.
        PushMessageReceiverService service = Robolectric.buildService(PushMessageReceiverService.class).create().get();
        service.onMessageReceived(payload("0", "您的开户申请已受理"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("开户进度", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("您的开户申请已受理", shadowOf(posted.get(0)).getContentText().toString());
    }

    @Test
    public void systemActionUploadsTheLogInsteadOfNotifying() throws Exception {
        // The server is started before the message is delivered, so the upload request can be
        // found among its recorded requests.
        KaihuServer server = KaihuServer.startAndPoint();
        PushMessageReceiverService service = Robolectric.buildService(PushMessageReceiverService.class).create().get();
        service.onMessageReceived(payload("5", "log=1"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        boolean uploaded = false;
        // Polls up to 300 times with a 10 ms sleep, about 3 seconds, and stops as soon as any
        // recorded request contains "uploadLog". The |= keeps a match once found.
        for (int i = 0; i < 300 && !uploaded; i++) {
            Thread.sleep(10);
            for (String request : server.getRequests()) {
                uploaded |= request.contains("uploadLog");
            }
        }
        // The failure message lists every request seen, so a miss shows what did arrive.
        assertTrue("uploadLog not received: " + server.getRequests(), uploaded);
    }
}
