/*
 * Starts the remote video session step. After the camera and audio are granted, it copies every
 * anychat connection, room, queue and display setting from the model into VideoParams and opens
 * one of two video screens for a result. onActivityResult turns that screen's reply into a map
 * holding the video result code and the raw anychatRsp and anychatData strings, or into a failure
 * map.
 */
package com.evtanix.plat.kaihu.api.action;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.plat.kaihu.activity.khstep.VideoActi;
import com.evtanix.plat.kaihu.activity.khstep.WaitingAndVideoActi;
import com.evtanix.plat.kaihu.api.BaseAction;
import com.evtanix.plat.kaihu.api.IModel;
import com.evtanix.plat.kaihu.api.model.AnychatModel;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.HashMap;
import java.util.Map;

public class AnychatAction extends BaseAction {

    @Override
    protected void onPermissionGranted(IModel model) {
        // The cast assumes the manager routed an AnychatModel here; any other model type throws
        // ClassCastException.
        AnychatModel anychatModel = (AnychatModel) model;
        KaiHuLogger.debug(actionName, actionName + ":" + anychatModel.toString());

        VideoParams videoParams = new VideoParams();
        videoParams.setAnychatIp(anychatModel.getAnychatIp());
        videoParams.setAnychatPort(anychatModel.getAnychatPort());
        videoParams.setLoginName(anychatModel.getAnychatLoginUserName());
        videoParams.setLoginPwd(anychatModel.getAnychatLoginPassword());
        videoParams.setRoomId(anychatModel.getAnychatRoomId());
        videoParams.setRoomName(anychatModel.getAnychatRoomName());
        videoParams.setRoomPwd(anychatModel.getAnychatRoomPassword());
        videoParams.setRemoteId(anychatModel.getAnychatRemoteId());
        videoParams.setEmpId(anychatModel.getAnychatEmpId());
        videoParams.setUserId(anychatModel.getAnychatUserId());
        // Always set to true, whatever the model holds; it is the one parameter not taken from the
        // model.
        videoParams.setWebVideo(true);
        videoParams.setAreaId(anychatModel.getAnychatAreaId());
        videoParams.setQueueId(anychatModel.getAnychatQueueId());
        videoParams.setSendInfo(anychatModel.getAnychatSendInfo());
        videoParams.setVideoType(anychatModel.getAnychatVideoType());
        videoParams.setToId(anychatModel.getAnychatToIdValue());
        videoParams.setSecondTime(anychatModel.getAnychatSecondTime());
        videoParams.setSeatInfoType(anychatModel.getAnychatSeatInfoType());
        videoParams.setUnSupportP2P(anychatModel.getAnychatUnSupportP2P());
        videoParams.setShowTips(anychatModel.getAnychatShowTips());
        videoParams.setAppGuid(anychatModel.getAnychatAppGuid());
        videoParams.setSupportJiqun(anychatModel.isSupportAnychatJiqun());
        videoParams.setServiceCall(anychatModel.getIsServiceCallStr());

        Intent videoIntent;
        // Video types three, four and five open WaitingAndVideoActi; any other type opens
        // VideoActi.
        if (videoParams.isVideoTypeThree() || videoParams.isVideoTypeFour() || videoParams.isVideoTypeFive()) {
            videoIntent = WaitingAndVideoActi.createIntent(activity, videoParams);
        } else {
            videoIntent = VideoActi.createIntent(activity, videoParams);
        }
        IntentUtils.startActivityForResult(activity, videoIntent, requestCode);
    }

    @Override
    protected boolean needAudioPermission() {

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or data-less result yields the failure map, so callers must read errorNo,
        // since onError is not used here.
        if (resultCode == Activity.RESULT_OK && data != null) {
            KaiHuLogger.debug(actionName, "onActivityResult:0");
            final Map<String, Object> dataMap = new HashMap<>();
            // A missing extra gives -1, stored as the string "-1"; the two strings below are put
            // as null when their extras are absent.
            int videoResult = data.getIntExtra("videoResult", -1);
            String anychatRsp = data.getStringExtra("anychatRsp");
            String anychatData = data.getStringExtra("anychatData");
            dataMap.put("action", actionName);
            dataMap.put("errorNo", RESULT_DATA_OK);
            dataMap.put("errorInfo", OK_DATA);
            dataMap.put("videoResult", String.valueOf(videoResult));
            dataMap.put("anychatRsp", anychatRsp);
            dataMap.put("anychatData", anychatData);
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
