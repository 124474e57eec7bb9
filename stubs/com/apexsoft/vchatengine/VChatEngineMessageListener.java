/*
 * Stand-in for the vendor video-chat engine's listener type (native engine, not served).
 */
package com.apexsoft.vchatengine;

public interface VChatEngineMessageListener {
    void OnMessageNotify(int id, String msg, long arg1, long arg2);
}
