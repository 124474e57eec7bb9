/* Stand-in for the AnyChat SDK's generic call-done callback (vendor code, not served). */
package com.soltetra.anychat.main;

import com.soltetra.anychat.util.json.JSONObject;

public interface AnyChatCallbackEvent {
    void onCallbackEvent(AnyChatResult result, JSONObject data);
}
