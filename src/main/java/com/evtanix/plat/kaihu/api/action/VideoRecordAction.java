/*
 * Starts a single video recording once permissions are granted and returns the result to the
 * caller. onPermissionGranted copies fields of a VideoRecordModel into a SingleVideoParams and
 * starts a SingleVideoHelper on the activity. onActivityResult later turns the returned Intent
 * into a result map and passes it to callBack. The needVideoThumbnail field carries the model's
 * thumbnail flag from the first method to the second, so the model must be processed before the
 * result is handled.
 */
package com.evtanix.plat.kaihu.api.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evtanix.plat.kaihu.api.BaseAction;
import com.evtanix.plat.kaihu.api.IModel;
import com.evtanix.plat.kaihu.api.model.VideoRecordModel;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.SingleVideoHelper;

import java.util.HashMap;
import java.util.Map;

public class VideoRecordAction extends BaseAction {
    /**
     * Written only in onPermissionGranted and read in onActivityResult; it stays false if a result
     * arrives before any model has been processed.
     */
    private boolean needVideoThumbnail;

    @Override protected boolean needAudioPermission() {
        return true;
    }

    @Override protected void onPermissionGranted(IModel model) {
        // The cast throws ClassCastException if BaseAction passes any other IModel implementation.
        VideoRecordModel videoModel = (VideoRecordModel) model;
        KaiHuLogger.debug(actionName, actionName + ":" + videoModel.toString());
        SingleVideoParams videoParams = new SingleVideoParams();
        // Mute is forced on whatever the model says.
        videoParams.mute = true;
        videoParams.serverNodes = videoModel.getVideoRecordContent();
        videoParams.mode = videoModel.getVideoNoticeContent();
        videoParams.extraOne = videoModel.getExpectContent();
        videoParams.extraTwo = videoModel.getMatchRate();
        videoParams.extraThree = videoModel.getRecordPageTitle();
        videoParams.minDuration = videoModel.getMiniRecordTime(); //录制最小时间
        videoParams.maxDuration = videoModel.getMaxRecordTime(); //视频录制最大时间限制
        videoParams.enabled = videoModel.isOpenVoiceCheck(); //语音校验
        // 声音录制时才传入录制地址
        if (videoModel.getRecordType() == 2) {
            // Set only when the record type is 2 (the value of
            // VideoRecordModel.RECORD_TYPE_VOICE); for text recording (1) or any other value,
            // sessionId is left at its default.
            videoParams.sessionId = videoModel.getRecordUrl();
        }
        // Stored here because onActivityResult no longer has the model.
        needVideoThumbnail = videoModel.isNeedVideoThumbnail();
        SingleVideoHelper videoHelper = new SingleVideoHelper(videoParams, activity);
        videoHelper.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success needs both RESULT_OK and a non-null Intent; a cancelled recording or missing
        // data takes the error branch with errorNo "1".
        if (resultCode == Activity.RESULT_OK && data != null) {
            KaiHuLogger.debug(actionName, "onActivityResult:0");
            Map<String, Object> dataMap = new HashMap<>();
            Uri uri = CommonUtil.getIntentData(data);
            // The whole video is read from the Uri and encoded as one Base64 string.
            String dataString = FileUtils.readUriAsBase64(activity, uri);
            // Stays null when no thumbnail was requested, and that null is still passed through
            // getDataString below.
            String videoThumbnail = null;
            if (needVideoThumbnail) {
                videoThumbnail = FileUtils.getVideoThumbnailBase64(activity, uri);
            }
            dataMap.put("action", actionName);
            dataMap.put("errorNo", "0");
            dataMap.put("errorInfo", "");
            dataMap.put("videoData", getDataString(dataString));
            dataMap.put("videoThumbnail", getDataString(videoThumbnail));
            callBack.onDataCallBack(dataMap);
        } else {
            KaiHuLogger.debug(actionName, "onActivityResult:1");
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("action", actionName);
            dataMap.put("errorNo", "1");
            dataMap.put("errorInfo", "返回数据异常");
            // The error map has no videoData or videoThumbnail keys, so receivers must check
            // errorNo before reading them.
            callBack.onDataCallBack(dataMap);
        }
    }
}
