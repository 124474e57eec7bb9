/*
 * Reacts to login events from the chat server. A disconnect shows its error message in the status
 * text. A login updates the status, initializes the SDK sensor helper and sets SDK options. It
 * then adds the activity as a VideoQueueManager listener before calling start, so the listener is
 * already in place when the queue begins.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.ConfigService;
import com.soltetra.anychat.login.AnyChatLoginEvent;
import com.soltetra.anychat.main.AnyChatResult;
import com.evtanix.plat.kaihu.activity.khstep.queue.VideoQueueManager;
import com.evtanix.plat.kaihu.util.Logger2;

class LoginListener implements AnyChatLoginEvent {
    final VideoActi activity;

    LoginListener(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onDisconnect(AnyChatResult resultCode) {
        Logger2.debug(VideoActi.TAG, "登录失败" + resultCode.errMsg);
        activity.statusText.setText("进入队列失败：" + resultCode.errMsg);

    }

    /**
     * errorCode is not checked here, so every call takes this path.
     */
    @Override
    public void onLogin(int errorCode) {
        Logger2.debug(VideoActi.TAG, "登录成功");
        activity.statusText.setText("正在进入队列请耐心等待......");
        // 初始化传感器
        AnyChatCoreSDK.getInstance(activity.that).mSensorHelper.InitSensor(activity.that);
        // Option 17 is set to 1 only when the loaded config has a nonzero mUseARMv6Lib.
        if (ConfigService.LoadConfig(activity.that).mUseARMv6Lib != 0) {
            AnyChatCoreSDK.SetSDKOptionInt(17, 1);
        }

        AnyChatCoreSDK.SetSDKOptionInt(1, 0);

        VideoQueueManager.getInstance().addListener(activity);
        VideoQueueManager.getInstance().start(7, null, null, 30, "xx");

    }
}
