/* Stand-in for the AnyChat video SDK core (vendor engine, not served): record and snapshot events. */
package com.soltetra.anychat;

public interface AnyChatRecordEvent {
    void OnAnyChatRecordEvent(int dwUserid, int nErrorCode, String strFileName, int dwElapse, int dwFlags,
                              int dwParam, String userStr);

    void OnAnyChatSnapShotEvent(int dwUserid, int nErrorCode, String strFileName, int dwFlags, int dwParam,
                                String userStr);
}
