/*
 * Handles the result of entering a chat room. On error code 0 it registers the activity for base,
 * text-message and data-transfer events, updates the status text, enables the local camera and
 * microphone, and sets SDK option 1 to 0. Any other code is only logged, with no change visible to
 * the user.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.main.AnyChatCallbackEvent;
import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.util.json.JSONObject;
import com.evtanix.plat.kaihu.util.Logger2;

class EnterRoomCallback implements AnyChatCallbackEvent {
    final VideoActi activity;

    EnterRoomCallback(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onCallbackEvent(AnyChatResult resultCode, JSONObject jsonObject) {
        Logger2.debug(VideoActi.TAG, "enterRoom = " + jsonObject);
        if (resultCode.errCode == 0) {
            activity.anyChatSdk.SetBaseEvent(activity);
            activity.anyChatSdk.SetTextMessageEvent(activity);
            activity.anyChatSdk.SetTransDataEvent(activity);
            activity.statusText.setText(2131493119);
            // 打开本地音视频
            AnyChatCoreSDK.getInstance(null).UserCameraControl(-1, 1);
            AnyChatCoreSDK.getInstance(null).UserSpeakControl(-1, 1);

            AnyChatCoreSDK.SetSDKOptionInt(1, 0);
        }
    }
}
