/*
 * Holds one XMPP TCP connection shared process-wide and drives the customer side of a workgroup
 * witness over it. The caller logs in and joins the queue, which records the workgroup that
 * sendCustomerInfo later addresses, and may fetch the audio server list by a blocking request and
 * reply. Two listeners react to incoming packets: presence types go to the registered
 * ResultPresence, and each agent witness answer is acknowledged and, when accepted, starts the
 * call on the EngineManager. Witness answers are also queued in a collector that getRoomID and
 * getAgentID drain, and reset clears that queue and the session fields under the same lock.
 */
package com.evvirio.vchat.api;

import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.evvirio.vchat.packet.AgentVideoWitness;
import com.evvirio.vchat.packet.QueueStatus;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The XMPP side of the video witness: one connection to the workgroup server (a process-wide
 * singleton, made by the first getInstance call), the customer's login, joining the workgroup
 * queue, customer info, the audio server list, and the agent's witness answer, which starts the
 * video call on the engine. Presence received is handed to the registered ResultPresence.
 */
public class SendPacketManager {

    /** Resource of the customer's JID. */
    private static final String RESOURCE = "CoWork";

    /**
     * Created by the first getInstance call; later calls return it and ignore their server and
     * port.
     */
    private static SendPacketManager sendPacketManager;

    static {
        // Registered once at class load, so incoming IQs with these elements under the workgroup
        // namespace are parsed into these classes from the first connection on.
        ProviderManager.addIQProvider(QueueStatus.ELEMENT, QueueStatus.NAMESPACE, new QueueStatus.Provider());
        ProviderManager.addIQProvider(AgentVideoWitness.ELEMENT, QueueStatus.NAMESPACE, new AgentVideoWitness.Provider());
        ProviderManager.addIQProvider(AudioServerList.ELEMENT, QueueStatus.NAMESPACE, new AudioServerList.Provider());
    }

    private final XMPPTCPConnection connection;
    /**
     * Queues every witness answer for readWitnesses; reset empties it between sessions.
     */
    private final PacketCollector witnessCollector;
    private EngineManager engineManager;
    private ResultPresence resultPresence;
    private String workGroup;
    private String roomID;
    private String agentID;

    private SendPacketManager(String server, int port) {
        connection = new XMPPTCPConnection(new ConnectionConfiguration(server, port));
        // Collectors are fed before any listener runs, so the room and agent of a witness answer
        // are known to getRoomID/getAgentID when BeanManager reports it.
        witnessCollector = connection.createPacketCollector(new PacketTypeFilter(AgentVideoWitness.class));
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // Read once into a local, so a reset that nulls the field between the check and
                // the call cannot cause a NullPointerException.
                ResultPresence receiver = resultPresence;
                if (receiver != null) {
                    receiver.resultPresence(((Presence) packet).getType());
                }
            }
        }, new PacketTypeFilter(Presence.class));
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                AgentVideoWitness witness = (AgentVideoWitness) packet;
                try {
                    // The witness is acknowledged before anything else; if that send fails it is
                    // only logged and the call may still start.
                    connection.sendPacket(IQ.createResultIQ(witness));
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                // Null or empty over-time means the agent accepted; any text is a refusal and no
                // call starts. With no engine manager set, an accepted answer is also ignored
                // here.
                if ((witness.getOverTime() == null || witness.getOverTime().length() == 0) && engineManager != null) {
                    // The agent places the call: caller 0 puts the agent first.
                    engineManager.startVCall(witness.getIp(), witness.getRtpPort(), witness.getRtcpPort(),
                            connection.getUser(), witness.getFrom(), 0, witness.getCallId());
                }
            }
        }, new PacketTypeFilter(AgentVideoWitness.class));
    }

    /**
     * Synchronized so that two first callers on different threads still create a single instance.
     */
    public static synchronized SendPacketManager getInstance(String server, int port) {
        if (sendPacketManager == null) {
            sendPacketManager = new SendPacketManager(server, port);
        }
        return sendPacketManager;
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    public void setEngineManager(EngineManager engineManager) {
        this.engineManager = engineManager;
    }

    public void setTest(ResultPresence resultPresence) {
        this.resultPresence = resultPresence;
    }

    /**
     * Logs the customer in; the password is the user name.
     */
    public void login(String username) throws Exception {
        connection.login(username, username, RESOURCE);
    }

    /**
     * Asks the workgroup to put the customer in its queue with the question.
     */
    public void joinMultiUserChat(String workGroup, final String question) throws SmackException.NotConnectedException {
        // Kept for sendCustomerInfo, which addresses its message here, so this join must come
        // first.
        this.workGroup = workGroup;
        IQ join = new IQ() {
            @Override
            public CharSequence getChildElementXML() {
                // A null question sends an empty question element; other text is XML-escaped, so
                // "a<b" is sent as "a&lt;b".
                return "<join-queue xmlns=\"" + QueueStatus.NAMESPACE + "\"><queue-notifications/><question>"
                        + (question == null ? "" : StringUtils.escapeForXML(question)) + "</question></join-queue>";
            }
        };
        join.setType(IQ.Type.SET);
        join.setTo(workGroup);
        // The join is sent without waiting for any reply.
        connection.sendPacket(join);
    }

    /**
     * Sends the customer info to the workgroup as given: callers escape it for XML.
     */
    public void sendCustomerInfo(final String customerInfo) {
        Message message = new Message(workGroup);
        message.addExtension(new PacketExtension() {
            @Override
            public String getElementName() {
                return "customer-info";
            }

            @Override
            public String getNamespace() {
                return QueueStatus.NAMESPACE;
            }

            @Override
            public CharSequence toXML() {
                return "<customer-info xmlns=\"" + QueueStatus.NAMESPACE + "\">" + (customerInfo == null ? "" : customerInfo)
                        + "</customer-info>";
            }
        });
        try {
            // A send failure is only logged, so the caller gets no sign that the info was not
            // delivered.
            connection.sendPacket(message);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service at domain for its network-test servers and hands them to the callback.
     */
    public void getAgentAudioServerList(AgentAudioServerListResultGet resultGet, String domain)
            throws SmackException.NotConnectedException, SmackException.NoResponseException {
        IQ request = new IQ() {
            @Override
            public CharSequence getChildElementXML() {
                return "<" + AudioServerList.ELEMENT + " xmlns=\"" + QueueStatus.NAMESPACE + "\"/>";
            }
        };
        request.setTo(domain);
        // The collector matches the request's packet id and is made before sending, so a reply
        // arriving at once is not missed.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request));
        Packet answer;
        try {
            connection.sendPacket(request);
            // Blocks the calling thread up to the default reply timeout; null comes back when
            // nothing matched in time.
            answer = collector.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
        } finally {
            // Cancelled in every case so the collector does not stay registered on the connection.
            collector.cancel();
        }
        // A timeout, or a reply that is not an AudioServerList, ends as NoResponseException.
        if (!(answer instanceof AudioServerList)) {
            throw new SmackException.NoResponseException();
        }
        if (answer instanceof AudioServerList) {
            // The callback runs on the calling thread before this method returns.
            resultGet.getServerlist(((AudioServerList) answer).servers);
        }
    }

    private void readWitnesses() {
        Packet packet;
        // Drains every queued answer, so the last one received decides the room and agent.
        while ((packet = witnessCollector.pollResult()) != null) {
            AgentVideoWitness witness = (AgentVideoWitness) packet;
            roomID = witness.getCallId();
            // The part of the sender's JID before '@': "agent7@host/res" gives "agent7".
            agentID = witness.getFrom() == null ? null : witness.getFrom().split("@")[0];
        }
    }

    /**
     * Synchronized with reset, so a drain cannot interleave with the session being cleared.
     */
    public synchronized String getRoomID() {
        readWitnesses();
        return roomID;
    }

    public synchronized String getAgentID() {
        readWitnesses();
        return agentID;
    }

    /**
     * Ends the session: forgets the room, agent, workgroup and presence receiver, and wakes the
     * StartAgent thread parked on this object. The connection stays for the next session.
     */
    public synchronized void reset() {
        // Draining first keeps answers of the ended session from being read as the next session's
        // room and agent.
        while (witnessCollector.pollResult() != null) {
            // drop answers of the ended session
        }
        roomID = null;
        agentID = null;
        workGroup = null;
        resultPresence = null;
        notifyAll();
    }

    public interface ResultPresence {
        void resultPresence(Presence.Type type);
    }

    public interface AgentAudioServerListResultGet {
        void getServerlist(List<AgentAudioServerBean> beanList);
    }

    /**
     * Answer to the server-list request: {@code <audio-servers><server><name/><ip/><port/></server>...</audio-servers>}.
     */
    static class AudioServerList extends IQ {
        static final String ELEMENT = "audio-servers";
        /**
         * Filled by the provider in document order; an answer without server elements leaves it
         * empty.
         */
        final List<AgentAudioServerBean> servers = new ArrayList<>();

        @Override
        public CharSequence getChildElementXML() {
            StringBuilder xml = new StringBuilder("<" + ELEMENT + " xmlns=\"" + QueueStatus.NAMESPACE + "\">");
            for (AgentAudioServerBean bean : servers) {
                xml.append("<server><name>").append(bean.getName()).append("</name><ip>").append(bean.getIp())
                        .append("</ip><port>").append(bean.getPort()).append("</port></server>");
            }
            return xml.append("</").append(ELEMENT).append(">");
        }

        static class Provider implements IQProvider {
            @Override
            public IQ parseIQ(XmlPullParser parser) throws Exception {
                AudioServerList list = new AudioServerList();
                String name = null;
                String ip = null;
                String port = null;
                String tag = null;
                int event = parser.next();
                // Reads until the closing audio-servers tag; text goes to whichever of name, ip or
                // port was opened last.
                while (!(event == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName()))) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (event == XmlPullParser.TEXT && tag != null) {
                        if ("name".equals(tag)) name = parser.getText();
                        else if ("ip".equals(tag)) ip = parser.getText();
                        else if ("port".equals(tag)) port = parser.getText();
                    } else if (event == XmlPullParser.END_TAG) {
                        if ("server".equals(parser.getName())) {
                            // Each closing server tag adds one bean from the values gathered since
                            // the previous one; a missing port gives 0, so
                            // <server><ip>h</ip></server> gives name null, ip h, port 0.
                            list.servers.add(new AgentAudioServerBean(name, ip, port == null ? 0 : Integer.parseInt(port.trim())));
                            // Cleared so fields of one server never carry over into the next.
                            name = ip = port = null;
                        }
                        // Any end tag clears the current tag, so whitespace after it is not taken
                        // as that field's text.
                        tag = null;
                    }
                    event = parser.next();
                }
                return list;
            }
        }
    }
}
