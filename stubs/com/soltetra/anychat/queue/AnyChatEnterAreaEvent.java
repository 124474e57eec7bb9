/* Stand-in for the AnyChat SDK's queue callbacks (vendor code, not served). */
package com.soltetra.anychat.queue;

import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.util.json.JSONObject;

public interface AnyChatEnterAreaEvent {
    void onEnterAreaDone(AnyChatResult result, JSONObject data);
}
