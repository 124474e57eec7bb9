/*
 * Turns the page's recording request into SingleVideoParams and hands them to SingleVideoHelper to
 * start recording. On success it sends the video back as Base64, with a thumbnail only when the
 * page asked for one. needVideoThumbnail carries that choice from reqApps to onActivityResult, so
 * reqApps must run first.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.SingleVideoHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录像
 * recordType为2时使用mediaUrl
 */

public class VideoRecordTask extends BaseVideoRecordTask {

    private static final String TAG = "VideoRecordTask";

    private boolean needVideoThumbnail;

    @Override
    protected void reqApps() throws JSONException {
        JSONObject param = jsonObj.getJSONObject("param");
        SingleVideoParams params = new SingleVideoParams();
        params.mute = true;
        String serverNodes = param.optString("recordContent");
        if (!TextUtils.isEmpty(serverNodes)) {
            // The pattern "[|]" matches a literal pipe, so "a|b|c" becomes three entries. An empty
            // or missing value leaves serverNodes unset.
            params.serverNodes = serverNodes.split("[|]");
        }
        params.mode = param.optString("tipContent");
        params.extraOne = param.optString("expectAnswer");
        params.extraTwo = param.optString("gMatchRate");
        params.extraThree = param.optString("recordPageTitle");
        // Durations default to 5 and 15 when the keys are missing.
        params.minDuration = param.optDouble("miniRecordTime", 5);
        params.maxDuration = param.optDouble("maxRecordTime", 15);
        params.enabled = param.optBoolean("openVoiceCheck", true);
        params.sourceType = getId();
        int type = param.optInt("recordType", 1);
        // Only recordType 2 copies "mediaUrl" into sessionId. Any other value, including the
        // default 1, leaves it unset.
        if(type == 2){
            String sessionId = param.optString("mediaUrl");
            params.sessionId = sessionId;
        }
        // Only the value "1" turns the thumbnail on; a missing key or any other value leaves it
        // off.
        needVideoThumbnail = "1".equals(param.optString("needVideoThumbnail"));
        new SingleVideoHelper(params, mActi).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose requestCode equals getId() is handled.
        if (requestCode == getId() && resultCode == Activity.RESULT_OK) {
            Uri uri = CommonUtil.getIntentData(data);
            String videoBase64 = FileUtils.readUriAsBase64(mActi, uri);
            // Without a thumbnail request, null goes to rspVideoRecordWeb in place of the
            // thumbnail.
            String thumbnail = needVideoThumbnail ? FileUtils.getVideoThumbnailBase64(mActi, uri) : null;
            rspVideoRecordWeb(videoBase64, thumbnail);
        }
    }
}
