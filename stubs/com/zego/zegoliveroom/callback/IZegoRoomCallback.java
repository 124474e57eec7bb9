/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom), written from the calls ZegoActivity makes.
 * The real engine is not available; this keeps the witness page running without video.
 */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
    void onKickOut(int reason, String roomId);

    void onDisconnect(int errorCode, String roomId);

    void onReconnect(int errorCode, String roomId);

    void onTempBroken(int errorCode, String roomId);

    void onStreamUpdated(int type, ZegoStreamInfo[] streams, String roomId);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] streams, String roomId);

    void onRecvCustomCommand(String userId, String userName, String content, String roomId);
}
