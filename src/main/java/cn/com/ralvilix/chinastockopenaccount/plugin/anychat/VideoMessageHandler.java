package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Main-thread messages of the video screen: 1008 hides the agent's chat text again.
 */
public class VideoMessageHandler extends Handler {
    private final RalvilixVideoActivity activity;

    public VideoMessageHandler(RalvilixVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1008) {
            activity.messageTextView.setVisibility(View.GONE);
        }
    }
}
