/*
 * Models the workgroup's queue update as an IQ, serializing its fields back to XML, and parses
 * incoming ones through Provider, whose readFields and toInt helpers AgentVideoWitness's provider
 * also uses.
 */
package com.evvirio.vchat.packet;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Queue update the workgroup pushes while the customer waits:
 * {@code <queue-status xmlns="http://jabber.org/protocol/workgroup"><position/><total/><over-time/></queue-status>}.
 * Position 0 ends the wait; over-time then tells why (empty when an agent took the customer).
 * The packet carries its element as an extension too, so PacketExtensionFilter finds it.
 */
public class QueueStatus extends IQ {
    public static final String ELEMENT = "queue-status";
    public static final String NAMESPACE = "http://jabber.org/protocol/workgroup";

    private int queuePosition;
    private int queueTotal;
    private String overTime;

    public QueueStatus(int queuePosition, int queueTotal, String overTime) {
        this.queuePosition = queuePosition;
        this.queueTotal = queueTotal;
        this.overTime = overTime;
        addExtension(new DefaultPacketExtension(ELEMENT, NAMESPACE));
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public int getQueueTotal() {
        return queueTotal;
    }

    public String getOverTime() {
        return overTime;
    }

    @Override
    public CharSequence getChildElementXML() {
        // A null overTime writes an empty element, which the provider reads back as empty.
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"><position>" + queuePosition + "</position><total>"
                + queueTotal + "</total><over-time>" + (overTime == null ? "" : overTime) + "</over-time></" + ELEMENT + ">";
    }

    /**
     * Reads the text of each child element up to the end of the current element.
     */
    static Map<String, String> readFields(XmlPullParser parser) throws Exception {
        Map<String, String> fields = new HashMap<>();
        // The parser stands on the element's start tag, so reaching an end tag at this same depth
        // means the element is closed and all deeper children are read.
        int depth = parser.getDepth();
        String name = null;
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null) {
                // A repeated child overwrites the earlier text; an empty child yields no text
                // event, so its key stays absent.
                fields.put(name, parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                // Clearing the name stops whitespace between children from being stored under the
                // previous child.
                name = null;
            }
            event = parser.next();
        }
        return fields;
    }

    static int toInt(String value) {
        try {
            // Null, blank or non-numeric text gives 0, while " 3 " gives 3 after trimming.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            Map<String, String> fields = readFields(parser);
            // Absent over-time becomes empty, so getOverTime never returns null for parsed
            // packets.
            String overTime = fields.get("over-time");
            return new QueueStatus(toInt(fields.get("position")), toInt(fields.get("total")),
                    overTime == null ? "" : overTime);
        }
    }
}
