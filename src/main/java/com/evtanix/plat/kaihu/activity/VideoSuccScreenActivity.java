/*
 * Dialog-styled screen shown after a video step. The positive button rebuilds VideoParams from the
 * "videoParams" JSON extra and starts VideoActi with them. The negative button leaves the flow
 * only in video-only mode. Both buttons then close this screen.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.VideoActi;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.RequestManager;
import com.evtanix.plat.kaihu.model.VideoParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSuccScreenActivity extends BaseAbsActivity implements View.OnClickListener {

    @Override
    public void initPage(Bundle savedInstanceState) {
        getWindow().addFlags(0x280080);
        setContentView(R.layout.video_succ_dialog);
        Button positiveBtn = (Button) findViewById(R.id.btn_positive);
        Button negativeBtn = (Button) findViewById(R.id.btn_negative);
        TextView dialogContent = (TextView) findViewById(R.id.tv_content);
        // The layout's text is replaced with the video_succ string.
        dialogContent.setText(getString(R.string.video_succ));
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_positive) {
            String taskJson = getIntent().getStringExtra("videoParams");
            VideoParams videoParams = new VideoParams();
            try {
                // A JSONException is printed and skipped, so VideoActi still starts with whatever
                // fields were loaded.
                videoParams.loadFromJson(new JSONObject(taskJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startIntent(VideoActi.createIntent(that, videoParams));
        } else if (v.getId() == R.id.btn_negative) {
            ConfigManager.getInstance();
            // Outside video-only mode, the negative button only closes this screen.
            if (ConfigManager.isVideoOnlyMode(that)) {
                RequestManager.getInstance(that).exitFlow();
            }
        } else {
            // Clicks from any other view leave the screen open.
            return;
        }
        finish();
    }
}
