/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom), written from the calls ZegoActivity makes.
 * The real engine is not available; this keeps the witness page running without video.
 */
package com.zego.zegoliveroom.callback;

public interface IZegoChatRoomCallback {
    void onChatRoomLogin(int errorCode);

    void onChatRoomLogout(int errorCode);

    void onChatRoomConnectState(int state, int errorCode);

    void onChatRoomKickOut(int reason);
}
