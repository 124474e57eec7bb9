package com.evtanix.plat.kaihu.video;

/**
 * The agent's verdict on a video witness: passed or not, why, the detail and the agent's id.
 */
public class VideoResult {
    public boolean passed;
    public String reason;
    public String detail;
    public String traderId;
}
