package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import java.util.TimerTask;

/**
 * Polls (on the timer thread) until the agent's video arrives, then opens the agent's video and
 * audio once.
 */
public class LayoutPollTask extends TimerTask {
    private final RalvilixVideoActivity activity;
    private boolean remoteOpened;

    public LayoutPollTask(RalvilixVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (remoteOpened || activity.anyChatCore == null) {
            return;
        }
        int userId = activity.targetUserId;
        if (activity.anyChatCore.GetCameraState(userId) == 2 && activity.anyChatCore.GetUserVideoWidth(userId) != 0) {
            activity.anyChatCore.UserCameraControl(userId, 1);
            activity.anyChatCore.UserSpeakControl(userId, 1);
            remoteOpened = true;
        }
    }
}
