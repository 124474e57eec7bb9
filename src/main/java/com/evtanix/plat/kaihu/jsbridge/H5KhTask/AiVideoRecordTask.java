/*
 * Bridges a web-page request to a native TTS recording screen and returns the recorded video to
 * the page. reqApps turns the request's "param" object into a TtsRecordParam, logs it and starts
 * TtsRecordActi for a result. onActivityResult then resolves the returned Uri to a file path and
 * Base64 content and hands both to rspVideoRecordWeb.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evtanix.plat.kaihu.activity.khstep.video.TtsRecordActi;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.model.TtsRecordParam;
import com.evtanix.plat.kaihu.util.ActivityLauncher;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.UriFileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制ai视频
 */
public class AiVideoRecordTask extends BaseVideoRecordTask {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a result without an Intent sends nothing back to the page.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri resultUri = CommonUtil.getIntentData(data);
            String path = UriFileUtil.getFilePath(mActi, resultUri);
            String base64 = FileUtils.readUriAsBase64(mActi, resultUri);
            rspVideoRecordWeb(path, base64);
        }
    }

    @Override
    protected void reqApps() throws JSONException {
        // org.json throws JSONException here when "param" is absent or is not an object, so
        // nothing is launched.
        JSONObject param = jsonObj.getJSONObject("param");
        TtsRecordParam recordParam = new TtsRecordParam();
        recordParam.parse(param);
        SessionManager.getInstance(mActi).logEvent(recordParam.toString(), "aivideo_log");
        // The task's own id is the request code for the recording screen.
        ActivityLauncher.startForResult(mActi, TtsRecordActi.createIntent(mActi,recordParam), getId());
    }

}
