/* Stand-in for the AnyChat video SDK core (vendor engine, not served): text message event. */
package com.soltetra.anychat;

public interface AnyChatTextMsgEvent {
    void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message);
}
