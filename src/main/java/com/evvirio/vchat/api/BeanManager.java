/*
 * A process-wide singleton that listens on one XMPP connection for workgroup queue-status packets
 * and agent video witness packets and passes them to two callbacks. Either a queue status at
 * position 0 or a witness packet delivers one agent result and then clears the agent callback, so
 * only the first such event reaches it. Nonzero queue positions go to the queue callback every
 * time. reSet removes both packet listeners and clears the static instance, so the next
 * getInstanceFor binds to whatever connection it is given.
 */
package com.evvirio.vchat.api;

import com.evvirio.vchat.packet.AgentVideoWitness;
import com.evvirio.vchat.packet.QueueStatus;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

public class BeanManager {
    private static BeanManager beanManager;
    AgentResultLis agentResultLis;
    QueueUpdateResultLis queueUpdateResultLis;
    private XMPPConnection connection;
    private PacketListener queueStatusListener;
    private PacketListener witnessListener;

    private BeanManager(XMPPConnection con){
        connection = con;
        // The listener is stored in a field so reSet can remove exactly this object later.
        con.addPacketListener(queueStatusListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // The filter selects on the queue-status extension namespace, and the instanceof
                // check guards the cast.
                if ( packet instanceof QueueStatus  ){
                    QueueStatus status = (QueueStatus) packet;
                    // A status at position 3 of 10 calls queueUpdateResult(3, 10). A status at
                    // position 0 calls agentResult with the over-time text and false.
                    if(status.getQueuePosition()==0){
                        if(agentResultLis!=null){
                            agentResultLis.agentResult(status.getOverTime(),false);
                            agentResultLis = null;
                        }
                    }else {
                        if(queueUpdateResultLis!=null){
                            queueUpdateResultLis.queueUpdateResult(status.getQueuePosition(),status.getQueueTotal());
                        }
                    }

                }
            }
        }, new PacketExtensionFilter( "queue-status","http://jabber.org/protocol/workgroup"));
        con.addPacketListener(witnessListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // The filter already matches on this packet class; the check keeps the cast local.
                if (packet instanceof AgentVideoWitness ){
                    AgentVideoWitness agentVideoWitness = (AgentVideoWitness) packet;
                    if(agentResultLis!=null){
                        agentResultLis.agentResult(agentVideoWitness.getOverTime(),true);
                        agentResultLis = null;
                    }
                }
            }
        },new PacketTypeFilter(AgentVideoWitness.class));
    }

    /**
     * The connection argument is ignored once an instance exists, and the check is not
     * synchronized.
     */
    public static BeanManager getInstanceFor(XMPPConnection connection) {
        if (beanManager == null) {
            beanManager = new BeanManager(connection);
        }
        return beanManager;
    }
    public void reSet(){
        connection.removePacketListener(queueStatusListener);
        connection.removePacketListener(witnessListener);
        beanManager = null;
        agentResultLis = null;
        queueUpdateResultLis = null;
    }

    public void setAgentResultLis(AgentResultLis agentResultLis) {
        this.agentResultLis = agentResultLis;
    }

    public void setQueueUpdateResultLis(QueueUpdateResultLis queueUpdateResultLis) {
        this.queueUpdateResultLis = queueUpdateResultLis;
    }

    /**
     * AxIMAndroidAPI's inner ResultListener implements both callbacks.
     */
    interface AgentResultLis{
        void agentResult(String json,boolean isJoin);
    }
    interface QueueUpdateResultLis{
        void queueUpdateResult(int position ,int totals);
    }
}
