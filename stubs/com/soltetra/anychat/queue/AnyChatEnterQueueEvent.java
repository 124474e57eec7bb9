/* Stand-in for the AnyChat SDK's queue callbacks (vendor code, not served). */
package com.soltetra.anychat.queue;

import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.util.json.JSONObject;

public interface AnyChatEnterQueueEvent {
    void onEnqueueDone(AnyChatResult result, JSONObject data);

    void onProcessChanged(JSONObject data);
}
