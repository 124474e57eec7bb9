/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom), written from the calls ZegoActivity makes.
 * The real engine is not available; this keeps the witness page running without video.
 */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streams);
}
