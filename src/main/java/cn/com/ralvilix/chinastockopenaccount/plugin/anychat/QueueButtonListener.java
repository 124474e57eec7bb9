package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import android.view.View;

/**
 * 取消排队: leaves the queue and closes the queue screen with RESULT_CANCELED.
 */
public class QueueButtonListener implements View.OnClickListener {
    private final RalvilixAnyChatActivity activity;

    public QueueButtonListener(RalvilixAnyChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(RalvilixAnyChatActivity.RESULT_CANCELED);
        activity.finish();
    }
}
