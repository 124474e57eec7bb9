/* Stand-in for the AnyChat SDK's video call listener (vendor code, not served). */
package com.soltetra.anychat.video;

import com.soltetra.anychat.util.json.JSONObject;

public interface AnyChatVideoCallEvent {
    void onReceiveVideoCallRequest(JSONObject data);

    void onReceiveVideoCallStart(JSONObject data);

    void onReceiveVideoCallFinish(JSONObject data);

    void onReceiveVideoCallError(JSONObject data);
}
