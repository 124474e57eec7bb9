/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom), written from the calls ZegoActivity makes.
 * The real engine is not available; this keeps the witness page running without video.
 */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

public interface IZegoLivePlayerCallback {
    void onPlayStateUpdate(int stateCode, String streamId);

    void onPlayQualityUpdate(String streamId, ZegoPlayStreamQuality quality);

    void onInviteJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomId);

    void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId);

    void onVideoSizeChangedTo(String streamId, int width, int height);
}
