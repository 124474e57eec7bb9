package com.evvirio.vchat.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

/**
 * The agent's answer to a waiting customer, sent from the agent's JID:
 * {@code <agent-video-witness xmlns="http://jabber.org/protocol/workgroup"><call-id/><ip/><rtp-port/><rtcp-port/><over-time/></agent-video-witness>}.
 * With an empty over-time the agent takes the customer into the video witness on the media
 * server ip/ports under call-id; otherwise over-time is the server's reason for refusing.
 */
public class AgentVideoWitness extends IQ {
    public static final String ELEMENT = "agent-video-witness";

    private String callId;
    private String ip;
    private int rtpPort;
    private int rtcpPort;
    private String overTime;

    public AgentVideoWitness(String callId, String ip, int rtpPort, int rtcpPort, String overTime) {
        this.callId = callId;
        this.ip = ip;
        this.rtpPort = rtpPort;
        this.rtcpPort = rtcpPort;
        this.overTime = overTime;
    }

    public String getCallId() {
        return callId;
    }

    public String getIp() {
        return ip;
    }

    public int getRtpPort() {
        return rtpPort;
    }

    public int getRtcpPort() {
        return rtcpPort;
    }

    public String getOverTime() {
        return overTime;
    }

    @Override
    public CharSequence getChildElementXML() {
        return "<" + ELEMENT + " xmlns=\"" + QueueStatus.NAMESPACE + "\"><call-id>" + callId + "</call-id><ip>" + ip
                + "</ip><rtp-port>" + rtpPort + "</rtp-port><rtcp-port>" + rtcpPort + "</rtcp-port><over-time>"
                + (overTime == null ? "" : overTime) + "</over-time></" + ELEMENT + ">";
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            Map<String, String> fields = QueueStatus.readFields(parser);
            String overTime = fields.get("over-time");
            return new AgentVideoWitness(fields.get("call-id"), fields.get("ip"),
                    QueueStatus.toInt(fields.get("rtp-port")), QueueStatus.toInt(fields.get("rtcp-port")),
                    overTime == null ? "" : overTime);
        }
    }
}
