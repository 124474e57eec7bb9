/*
 * Base for video-recording tasks. reqApp asks for camera and audio together and calls the
 * subclass's reqApps only when both are granted. On refusal, or when reqApps throws JSONException,
 * it replies with a videoRecord action whose video data and thumbnail are both null. The two
 * rspVideoRecordWeb overloads build that reply, so subclasses can report their results in the same
 * shape.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.util.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 所有类型的视频录制都继承自此类
 * </pre>
 */
public abstract class BaseVideoRecordTask extends WebKhTask {
    /**
     * Subclass hook run from reqApp after camera and audio are granted; throwing JSONException
     * makes the base send the null reply.
     */
    protected abstract void reqApps() throws JSONException;

    private void doVideoPermissionRefuse() {
        if (PermissionUtils.isCameraOrAudioNotGranted(mActi)) {
            PermissionUtils.showPermissionSettingDialog(mActi, null, PermissionUtils.getCameraAudioNames(mActi), null);
        }
    }

    @Override
    public void reqApp() throws JSONException {
        super.reqApp();
        PermissionUtils.requestCameraAndAudio((FragmentActivity) mActi, new PermissionResultListener() {
            @Override
            public void onResult(@NonNull PermissionResult permissionResult) {
                if (permissionResult.isAllGranted()) {
                    try {
                        reqApps();
                    } catch (JSONException e) {
                        rspVideoRecordWeb(null,null);
                    }
                } else {
                    // The settings prompt appears only if camera or audio is still missing, but
                    // the null reply is sent either way.
                    doVideoPermissionRefuse();
                    rspVideoRecordWeb(null,null);
                }
            }

            public void onException(@NonNull Exception e) {

            }
        });

    }
    /**
     * Builds {action: videoRecord, param: {videoData, videoThumbnail}}. JSONObject.put with a null
     * value removes the key, so a call with two nulls sends an empty param object.
     */
    protected void rspVideoRecordWeb(String videoData, String videoThumbanil) {
        JSONObject rspJson = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            rspJson.put("action", H5KhField.VIDEO_RECORD);
            paramJson.put(H5KhField.VIDEO_DATA, videoData);
            paramJson.put(H5KhField.VIDEO_THUMBNAIL, videoThumbanil);
            rspJson.put(H5KhField.PARAM, paramJson);
            rspWeb(rspJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Same reply with an extra faceDetectionResult key. The thumbnail is the third argument here
     * but the second in the two-argument overload.
     */
    protected void rspVideoRecordWeb(String videoData, String faceDetectionResult, String videoThumbail) {
        JSONObject rspJson = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            rspJson.put("action", H5KhField.VIDEO_RECORD);
            paramJson.put(H5KhField.VIDEO_DATA, videoData);
            paramJson.put(H5KhField.VIDEO_THUMBNAIL, videoThumbail);
            paramJson.put("faceDetectionResult", faceDetectionResult);
            rspJson.put(H5KhField.PARAM, paramJson);
            rspWeb(rspJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
