/*
 * Shows a full-screen prompt when a queued video is ready while the waiting page is not in the
 * foreground. It wakes and unlocks the device, then either opens the video page or leaves the
 * queue. createIntent stores the params as a string extra, and the positive button parses that
 * string back as JSON. Any keyguard disabled in initView is re-enabled in onDestroy.
 */
package com.evtanix.plat.kaihu.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.VideoActi;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.model.VideoParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSuccPopupActivity extends BaseActivity {

    private KeyguardManager.KeyguardLock kl;

    public static Intent createIntent(Context context, VideoParams params) {
        Intent intent = new Intent(context, VideoSuccPopupActivity.class);
        // NEW_TASK lets this intent be started from any Context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Relies on VideoParams.toString producing JSON that loadFromJson can read back in
        // onClick.
        intent.putExtra("videoParams", params.toString());
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // These flags keep the screen on, turn it on, and show the window over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.video_succ_dialog);
        setMidText(getString(R.string.video_title));
		setRightClickType(3);
        initButtons();
        unlockScreen();
    }

    private void unlockScreen() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is disabled only when it is active. Otherwise kl stays null, so onDestroy
        // re-enables only what this page disabled.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            kl = keyguardManager.newKeyguardLock("unlock");
            kl.disableKeyguard();
        }
    }

    @Override
    public void onDestroy() {
        if (kl != null) {
            kl.reenableKeyguard();
            kl = null;
        }
        super.onDestroy();
    }

    private void initButtons() {
        Button positive = (Button) findViewById(R.id.btn_positive);
        Button negative = (Button) findViewById(R.id.btn_negative);
        TextView content = (TextView) findViewById(R.id.tv_content);
        content.setText(getString(R.string.video_succ, DeviceUtil.getQsName(that)));
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_positive) {
            String paramStr = getIntent().getStringExtra("videoParams");
            VideoParams videoParams = new VideoParams();
            try {
                // A parse failure is only logged. VideoActi is still opened with whatever the
                // params hold.
                videoParams.loadFromJson(new JSONObject(paramStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            goTo(VideoActi.createIntent(that, videoParams));
            finish();
        } else if (v.getId() == R.id.btn_negative) {
			// With the new queue, leaving also tells the server to cancel the queue entry, with no
			// callback.
			if (DeviceUtil.useNewVideoQueue(that)) {
				Analytics.getInstance(that).cancelVideoQueue(null);
			}
			finish();
		}
	}
}
