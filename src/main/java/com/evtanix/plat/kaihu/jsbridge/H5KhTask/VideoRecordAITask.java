/*
 * Opens the face-recognition recording screen with options parsed from the page's "param" object.
 * On success it returns the video, its thumbnail and the face-detection result to the page in one
 * response. reqApps only calls start(), which builds the VideoRecordAIParam and launches the
 * screen under the request id from getId().
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evtanix.plat.kaihu.activity.khstep.video.VideoRecordAIActi;
import com.evtanix.plat.kaihu.model.VideoRecordAIParam;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别录像
 * 录制完成后返回视频、视频封面和人脸识别结果
 */

public class VideoRecordAITask extends BaseVideoRecordTask {

    /**
     * Extra key under which the recording screen puts the face-detection result in its returned
     * Intent.
     */
    public static final String FACE_DETECTION_RESULT = "faceDetectionResult";

    //人脸识别结果的默认值
    public static final String FACE_DETECTION_RESULT_DEFAULT = "0";

    @Override
    protected void reqApps() throws JSONException {
        start();
    }

    private void start() throws JSONException{
        JSONObject param = jsonObj.getJSONObject("param");
        VideoRecordAIParam videoRecordParam = new VideoRecordAIParam();
        videoRecordParam.parseJson(param);

        Intent intent = VideoRecordAIActi.newIntent(mActi, videoRecordParam);
        IntentUtils.startActivityForResult(mActi, intent, getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && data != null){
            Uri uri = CommonUtil.getIntentData(data);
            String videoBase64 = FileUtils.readUriAsBase64(mActi, uri);
            Bundle bundle = data.getExtras();
            // The default is kept only when the result has no extras at all. If extras exist but
            // lack the key, getString gives null, and null is passed on.
            String detectionResult = FACE_DETECTION_RESULT_DEFAULT;
            if(bundle != null){
                detectionResult = bundle.getString(FACE_DETECTION_RESULT);
            }
            // The thumbnail and the video are both read from the same returned Uri.
            String thumbnailBase64 = FileUtils.getVideoThumbnailBase64(mActi, uri);
            rspVideoRecordWeb(videoBase64, detectionResult, thumbnailBase64);
        }
    }
}
