/* Stand-in for the AnyChat SDK's link-closed listener (vendor code, not served). */
package com.soltetra.anychat.main;

public interface AnyChatLinkCloseEvent {
    void onLinkCloseStatus(int errCode, String errMsg);
}
