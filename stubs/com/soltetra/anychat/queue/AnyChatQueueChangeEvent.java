/* Stand-in for the AnyChat SDK's queue callbacks (vendor code, not served). */
package com.soltetra.anychat.queue;

import com.soltetra.anychat.util.json.JSONObject;

public interface AnyChatQueueChangeEvent {
    void onAreaChanged(JSONObject data);

    void onAgentServiceInfoNotify(JSONObject data);

    void onAgentStatusChanged(JSONObject data);

    void onServiceNotify(JSONObject data);
}
