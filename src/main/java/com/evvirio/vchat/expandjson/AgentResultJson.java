package com.evvirio.vchat.expandjson;

/**
 * Extra object of notifications 1006 and 1008: the witness room (call id), the agent, whether the
 * customer got an agent, and the server's text when it did not.
 */
public class AgentResultJson {
    private String roomID;
    private String agentID;
    private boolean isJoin;
    private String msg;

    public AgentResultJson(String roomID, String agentID, boolean isJoin, String msg) {
        this.roomID = roomID;
        this.agentID = agentID;
        this.isJoin = isJoin;
        this.msg = msg;
    }
}
