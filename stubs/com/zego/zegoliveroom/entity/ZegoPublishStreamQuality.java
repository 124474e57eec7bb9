/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom), written from the calls ZegoActivity makes.
 * The real engine is not available; this keeps the witness page running without video.
 */
package com.zego.zegoliveroom.entity;

public class ZegoPublishStreamQuality {
    public double vkbps;
    public double vnetFps;
}
