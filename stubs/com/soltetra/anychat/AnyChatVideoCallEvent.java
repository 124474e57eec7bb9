/* Stand-in for the AnyChat video SDK core (vendor engine, not served): video call control events. */
package com.soltetra.anychat;

public interface AnyChatVideoCallEvent {
    void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam,
                                 String userStr);
}
