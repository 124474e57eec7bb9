/*
 * Runs the AI-guided video recording step. Once the camera and audio are granted, it copies the
 * model's settings into a VideoRecordAIParam and starts the recording screen for a result. The
 * reply comes back through onActivityResult and is returned as one map holding Base64 video, a
 * Base64 thumbnail and a face-detection result, or as a failure map.
 */
package com.evtanix.plat.kaihu.api.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evtanix.plat.kaihu.activity.khstep.video.VideoRecordAIActi;
import com.evtanix.plat.kaihu.api.BaseAction;
import com.evtanix.plat.kaihu.api.IModel;
import com.evtanix.plat.kaihu.api.model.AiVideoRecordModel;
import com.evtanix.plat.kaihu.model.VideoRecordAIParam;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.HashMap;
import java.util.Map;

public class AiVideoRecordAction extends BaseAction {

    @Override
    protected void onPermissionGranted(IModel model) {
        // The cast assumes the manager routed an AiVideoRecordModel here; any other model type
        // throws ClassCastException.
        AiVideoRecordModel aiVideoRecordModel = (AiVideoRecordModel) model;
        KaiHuLogger.debug(actionName, actionName + ":" + aiVideoRecordModel.toString());

        VideoRecordAIParam videoRecordParam = new VideoRecordAIParam();
        videoRecordParam.recordGap = aiVideoRecordModel.getRecordGap();
        videoRecordParam.recordArray = aiVideoRecordModel.getContentObjs();
        videoRecordParam.hasAsrContent = aiVideoRecordModel.isOpenVoiceRecognize();
        videoRecordParam.recordPageTitle = aiVideoRecordModel.getRecordPageTitle();
        videoRecordParam.needVideoThumbnail = aiVideoRecordModel.isNeedVideoThumbnail();
        videoRecordParam.asrContentCheck = aiVideoRecordModel.isNeedAnswerContentCheck();
        videoRecordParam.volumePercent = aiVideoRecordModel.getVolumePercent();
        IntentUtils.startActivityForResult(activity, VideoRecordAIActi.newIntent(activity, videoRecordParam), requestCode);
    }

    @Override
    protected boolean needAudioPermission() {
        // Recording needs the microphone, so BaseAction requests the camera and audio together.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK with data, including a user cancel, is reported as a
        // failure map rather than through onError.
        if (resultCode == Activity.RESULT_OK && data != null) {
            KaiHuLogger.debug(actionName, "onActivityResult:0");
            final Map<String, Object> dataMap = new HashMap<>();
            Uri intentData = CommonUtil.getIntentData(data);
            // The video and its thumbnail are both read from the same returned URI.
            String videoData = FileUtils.readUriAsBase64(activity, intentData);
            Bundle bundle = data.getExtras();
            // With no extras the result defaults to RESULT_DATA_OK; with extras lacking the key,
            // getString gives null, which getDataString below turns into OK_DATA.
            String faceResult = bundle != null ? bundle.getString("faceDetectionResult") : RESULT_DATA_OK;
            String video = FileUtils.getVideoThumbnailBase64(activity, intentData);

            dataMap.put("action", actionName);
            dataMap.put("errorNo", RESULT_DATA_OK);
            dataMap.put("errorInfo", OK_DATA);
            dataMap.put("videoData", getDataString(videoData));
            dataMap.put("videoThumbnail", getDataString(video));
            dataMap.put("faceDetectionResult", getDataString(faceResult));
            callBack.onDataCallBack(dataMap);
        } else {
            KaiHuLogger.debug(actionName, "onActivityResult:1");
            final Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("action", actionName);
            dataMap.put("errorNo", RESULT_DATA_FAIL);
            dataMap.put("errorInfo", ERROR_DATA);
            callBack.onDataCallBack(dataMap);
        }
    }

}
