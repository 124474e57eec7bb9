/* Stand-in for the AnyChat SDK's upload listener (vendor code, not served). */
package com.soltetra.anychat.transfer;

import com.soltetra.anychat.util.json.JSONObject;

public interface AnyChatFileUploadEvent {
    void OnTaskStatusChanged(JSONObject data);
}
