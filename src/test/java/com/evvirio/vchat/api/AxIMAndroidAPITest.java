/*
 * Injects hand-written workgroup IQ packets into the live XMPP connection and watches the engine
 * listener. The listener records each notification by id and counts down latches for the ids
 * awaited. A queue-status packet must yield 1004, and a witness answer must yield 1006, 1008 and
 * 1010 and put the engine into state 1 until StopAgent. A second test checks that JsonMessage
 * output parses as JSON.
 */
package com.evvirio.vchat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.apexsoft.vchatengine.VChatEngineMessageListener;
import com.evvirio.vchat.bean.AgentAudioServerBean;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The witness client turns the workgroup's packets into engine notifications: a queue update
 * into 1004, the agent's witness answer into the video call (1009/1006/1010) and 1008 with the
 * room and agent.
 */
@RunWith(RobolectricTestRunner.class)
public class AxIMAndroidAPITest {

    /**
     * Parses the XML as an IQ with Smack's parser. next() moves onto the opening tag first,
     * because parseIQ expects to start there. The private processPacket is then called by
     * reflection, so the packet is dispatched to listeners as if it had come from the server.
     */
    private static void receive(XMPPConnection connection, String xml) throws Exception {
        XmlPullParser parser = PacketParserUtils.newXmppParser();
        parser.setInput(new StringReader(xml));
        parser.next();
        Packet packet = PacketParserUtils.parseIQ(parser, connection);
        Method process = XMPPConnection.class.getDeclaredMethod("processPacket", Packet.class);
        process.setAccessible(true);
        process.invoke(connection, packet);
    }

    @Test
    public void queueUpdateAndWitnessAnswerReachTheListener() throws Exception {
        // Binding port 0 and closing the socket leaves a port with nothing listening for the
        // server-list request. The test does not wait for that request's outcome.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A concurrent map, since the listener may be called off the test thread.
        final Map<Integer, String> received = new ConcurrentHashMap<>();
        final CountDownLatch queued = new CountDownLatch(1);
        // Counts two notifications, 1008 and 1010, so the await below returns only after both.
        final CountDownLatch answered = new CountDownLatch(2);
        AxIMAndroidAPI api = new AxIMAndroidAPI(RuntimeEnvironment.getApplication());
        api.RegisterMessageListener(new VChatEngineMessageListener() {
            @Override
            public void OnMessageNotify(int id, String msg, long arg1, long arg2) {
                received.put(id, msg);
                if (id == 1004) queued.countDown();
                if (id == 1008 || id == 1010) answered.countDown();
            }
        });
        api.RequestAgentAudioServerList("127.0.0.1", closedPort, "vchat.local");
        api.StartAgent("开户见证", "10000001", "name=张三&id=1", "kaihu@workgroup.vchat.local", "vchat.local", null);
        // The packets are fed into the connection that StartAgent left in SendPacketManager.
        XMPPConnection connection = SendPacketManager.getInstance(null, 0).getConnection();

        receive(connection, "<iq type='set' id='q1' from='kaihu@workgroup.vchat.local'>"
                + "<queue-status xmlns='http://jabber.org/protocol/workgroup'><position>2</position><total>5</total></queue-status></iq>");
        assertTrue(queued.await(5, TimeUnit.SECONDS));
        // The packet's position 2 and total 5 appear in the 1004 message as position and totals.
        assertTrue(received.get(1004).contains("\"otherMsg\":{\"position\":2,\"totals\":5}"));

        receive(connection, "<iq type='set' id='w1' from='agent7@vchat.local/pc'>"
                + "<agent-video-witness xmlns='http://jabber.org/protocol/workgroup'><call-id>room-9</call-id>"
                + "<ip>127.0.0.1</ip><rtp-port>9901</rtp-port><rtcp-port>9902</rtcp-port></agent-video-witness></iq>");
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        String result = received.get(1008);
        assertTrue(result, result.contains("\"code\":181"));
        assertTrue(result, result.contains("\"roomID\":\"room-9\",\"agentID\":\"agent7\",\"isJoin\":true"));
        assertNotNull(received.get(1006));
        // The engine reads state 1 during the call and 0 once StopAgent has run.
        assertEquals(1, EngineManager.getInstanceFor(null, null).getVchatEngine().GetVChatState());
        api.StopAgent();
        assertEquals(0, EngineManager.getInstanceFor(null, null).getVchatEngine().GetVChatState());
    }

    @Test
    public void serverListNotificationIsValidJson() throws Exception {
        // Brackets in the message text and a list in otherMsg must both survive as valid JSON.
        String json = new JsonMessage(1011, "列表[1]", Arrays.asList(new AgentAudioServerBean("bj", "10.0.0.1", 8906))).toJson();
        JSONObject message = new JSONObject(json);
        assertEquals("列表[1]", message.getString("message"));
        assertEquals("10.0.0.1", message.getJSONArray("otherMsg").getJSONObject(0).getString("ip"));
    }
}
