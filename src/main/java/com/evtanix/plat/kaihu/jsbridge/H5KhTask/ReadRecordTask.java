/*
 * Opens the read-aloud video recording screen with settings parsed from the page's "param" object.
 * When recording succeeds, it sends the recorded video and its thumbnail back to the page as
 * Base64 strings. The request id from getId() links the started activity to its result.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evtanix.plat.kaihu.activity.khstep.video.ReadVideoRecordActivity;
import com.evtanix.plat.kaihu.model.RecordConfig;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体朗读录像
 */

public class ReadRecordTask extends BaseVideoRecordTask {

    @Override
    protected void reqApps() throws JSONException {
        // A missing "param" object throws JSONException out of reqApps, so no screen is started.
        JSONObject param = jsonObj.getJSONObject("param");
        RecordConfig config = new RecordConfig();
        config.parseJson(param);

        Intent intent = ReadVideoRecordActivity.createIntent(mActi, config);
        IntentUtils.startActivityForResult(mActi, intent, getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recording, or a result with no Intent, sends nothing back to the page.
        if(resultCode == Activity.RESULT_OK && data != null){
            Uri uri = CommonUtil.getIntentData(data);
            String videoBase64 = FileUtils.readUriAsBase64(mActi, uri);
            String thumbnailBase64 = FileUtils.getVideoThumbnailBase64(mActi, uri);
            rspVideoRecordWeb(videoBase64,thumbnailBase64);
        }
    }

}
