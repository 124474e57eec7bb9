/*
 * Runs the face liveness detection step. parseModelPermission reads the tip-speech and video flags
 * first, so the permission request adds audio only when one of them is set. After the grant, the
 * model becomes a MotionConfig, a message handler is registered and the detection screen is
 * started. The result arrives as message 16900 on the message bus rather than through
 * onActivityResult, and parseResult turns its JSON into the callback map.
 */
package com.evtanix.plat.kaihu.api.action;

import android.content.Intent;


import com.evtanix.plat.kaihu.activity.LiveDetectionActivity;
import com.evtanix.plat.kaihu.api.BaseAction;
import com.evtanix.plat.kaihu.api.IModel;
import com.evtanix.plat.kaihu.api.model.LiveDetectorModel;
import com.evtanix.plat.kaihu.model.MotionConfig;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import message.bus.core.base.handler.center.MessageCenter;
import message.bus.core.base.handler.center.MessageHandler;

public class LiveDetectorAction extends BaseAction {

    /**
     * Created on each grant; it unregisters itself after its first message, and the field refers
     * only to the newest handler.
     */
    private LiveDetectionFilter liveDetectionFilter;
    /**
     * Set in parseModelPermission and read by needAudioPermission and parseResult.
     */
    private boolean isNeedMotionTipTts;
    private boolean isNeedDetectionVideo;
    @Override
    protected void onPermissionGranted(IModel model) {
        final LiveDetectorModel liveModel = (LiveDetectorModel) model;
        KaiHuLogger.debug(actionName, actionName + ":" + liveModel.toString());

        MotionConfig motionConfig = new MotionConfig();
        motionConfig.setDetectionPrepareTime(liveModel.getPrepareTime());
        motionConfig.setMotionArray(getMotionArray(liveModel));
        motionConfig.setDetectionMaxTime(liveModel.getDetectionMaxTime());
        motionConfig.setMotionBetweenTime(liveModel.getBetweenTime());
        motionConfig.setMotionFrame(liveModel.getMotionFrame());
        motionConfig.setNeedPhoto(liveModel.isNeedProcessPhoto());
        motionConfig.setMotionTipTts(liveModel.isNeedMotionTipTts());
        motionConfig.setNeedVideo(liveModel.isNeedDetectionVideo());
        motionConfig.setVolumePercent(liveModel.getVolumePercent());

        // 打开页面前注册结果回调
        liveDetectionFilter  = new LiveDetectionFilter();
        MessageCenter.getInstance().register(liveDetectionFilter);
        IntentUtils.startActivityForResult(activity, LiveDetectionActivity.createIntent(activity, motionConfig), requestCode);
    }

    private JSONArray getMotionArray(LiveDetectorModel liveModel) {
        JSONArray array = new JSONArray();
        // Each motion becomes a JSON object of type, tip and pass frame; a motion whose put fails
        // is logged and left out, so the array can be shorter than the model's.
        for (int i = 0; i < liveModel.getMotionArray().length; i++) {
            try {
                JSONObject motion = new JSONObject();
                motion.put("motionType", liveModel.getMotionArray()[i].getMotionType());
                motion.put("motionTip", liveModel.getMotionArray()[i].getMotionTip());
                motion.put("motionPassFrame", liveModel.getMotionArray()[i].getMotionPassFrame());
                array.put(motion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }


    @Override
    protected boolean needAudioPermission() {
        // Audio is requested when either spoken tips or a detection video is wanted; for example,
        // tips off and video on still asks for audio.
        return isNeedMotionTipTts || isNeedDetectionVideo;
    }

    @Override
    protected void parseModelPermission(IModel model) {
        // Pins the name to this class even for subclasses, so the action value in the result map
        // stays fixed.
        actionName = LiveDetectorAction.class.getSimpleName();
        final LiveDetectorModel liveModel = (LiveDetectorModel) model;
        isNeedMotionTipTts = liveModel.isNeedMotionTipTts();
        isNeedDetectionVideo = liveModel.isNeedDetectionVideo();
    }

    private class LiveDetectionFilter extends MessageHandler {
        private LiveDetectionFilter() {
            // Only message id 16900 is delivered to this handler.
            addFilterMessage(16900);
        }

        @Override
        public void handleMessage(int msgId, int lParam, int hParam, Object obj) {
            if (msgId == 16900) {
                final Map<String, Object> dataMap = new HashMap<>();
                // The payload is cast to JSONObject; a null payload passes the cast and yields the
                // failure map in parseResult.
                final JSONObject detectionResult = (JSONObject) obj;
                parseResult(dataMap, detectionResult);
            }
            // Unregisters after the message is handled, so only the first result is reported.
            MessageCenter.getInstance().unregister(liveDetectionFilter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // activity 回调放在 liveDetectionFilter 里，这里不需要了
    }

    /**
     * Non-null JSON passes on the errorNo and errorInfo sent by the screen, not the RESULT_DATA
     * constants; optString turns missing keys into empty strings.
     */
    private void parseResult(Map<String, Object> dataMap, JSONObject detectionResult) {
        if (detectionResult != null) {
            KaiHuLogger.debug(actionName, "onActivityResult:0");
            dataMap.put("action", actionName);
            dataMap.put("errorNo", detectionResult.optString("errorNo"));
            dataMap.put("errorInfo", detectionResult.optString("errorInfo"));
            dataMap.put("detectionTime", detectionResult.optString("detectionTime"));
            dataMap.put("retryCount", detectionResult.optString("retryCount"));
            // Stored as a JSONArray object, or as null when the key is absent.
            dataMap.put("detectionPhoto", detectionResult.optJSONArray("detectionPhoto"));
            // The video key appears only when the model asked for a detection video.
            if (isNeedDetectionVideo) {
                dataMap.put("detectionVideo", detectionResult.optString("detectionVideo"));
            }
            callBack.onDataCallBack(dataMap);
        } else {
            KaiHuLogger.debug(actionName, "onActivityResult:1");
            dataMap.put("action", actionName);
            dataMap.put("errorNo", RESULT_DATA_FAIL);
            dataMap.put("errorInfo", ERROR_DATA);
            callBack.onDataCallBack(dataMap);
        }
    }
}
