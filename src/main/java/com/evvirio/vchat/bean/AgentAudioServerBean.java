package com.evvirio.vchat.bean;

/**
 * One network-test (audio) server of the list the workgroup service answers to
 * SendPacketManager.getAgentAudioServerList; reported to the app inside notification 1011.
 */
public class AgentAudioServerBean {
    private String name;
    private String ip;
    private int port;

    public AgentAudioServerBean(String name, String ip, int port) {
        this.name = name;
        this.ip = ip;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
