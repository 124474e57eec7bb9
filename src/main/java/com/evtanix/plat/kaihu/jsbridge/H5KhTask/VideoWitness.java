/*
 * Runs the video witness step: it asks for camera and microphone permission, opens one of two
 * video activities depending on the video type, and relays that activity's result to the page.
 * reqApp first lets WebKhTask store the action and request id, then parses VideoParams from the
 * whole request object. The activity is started only once every permission is granted, and its
 * result comes back through onActivityResult under the same id from getId().
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.activity.khstep.VideoActi;
import com.evtanix.plat.kaihu.activity.khstep.WaitingAndVideoActi;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证任务
 */

public class VideoWitness extends WebKhTask {

    /**
     * Shows the settings dialog only if the camera or microphone is still not granted after a
     * refusal.
     */
    private void doVideoWitnessPermissionRefuse() {
        if (PermissionUtils.isCameraOrAudioNotGranted(mActi)) {
            PermissionUtils.showPermissionSettingDialog(mActi, null,
                    PermissionUtils.getCameraAudioNames(mActi), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == getId()) {
                JSONObject rspParent = new JSONObject();
                JSONObject rsp = new JSONObject();
                try {
                    // videoResult is -1 when the activity did not set it.
                    int videoResult = data.getIntExtra("videoResult", -1);
                    String anychatRsp = data.getStringExtra("anychatRsp");
                    String anychatData = data.getStringExtra("anychatData");
                    rsp.put("videoResult", videoResult);
                    rsp.put("anychatRsp", anychatRsp);
                    // putJson returns false once it has stored anychatData as a nested JSON
                    // object. A true result means the value was empty or not a JSON object, so the
                    // raw string is put instead.
                    if (putJson(rsp, "anychatData", anychatData)) {
                        rsp.put("anychatData", anychatData);
                    }
                    rspParent.put("param", rsp);
                    rspWeb(rspParent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tries to parse value as a JSON object and store it under key. It returns true when nothing
     * was stored (value empty or null, or parsing failed) and false when the parsed object was
     * put. For example, "{\"a\":1}" is stored as an object and gives false, while "abc" gives
     * true.
     */
    public boolean putJson(JSONObject json, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            json.put(key, jsonObject);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void reqApp() throws JSONException {
        super.reqApp();

        VideoParams videoParams = new VideoParams();
        videoParams.loadFromParam(jsonObj);
        PermissionUtils.requestCameraAndAudio((FragmentActivity) mActi, new PermissionResultListener() {
            @Override
            public void onResult(@NonNull PermissionResult permissionResult) {
                if (permissionResult.isAllGranted()) {
                    Intent intent = null;
                    // Video types three, four and five use WaitingAndVideoActi; every other type
                    // uses VideoActi.
                    if (!videoParams.isVideoTypeThree()&&!videoParams.isVideoTypeFour()&&!videoParams.isVideoTypeFive()) {
                        intent = VideoActi.createIntent(mActi, videoParams);
                    } else {
                        intent = WaitingAndVideoActi.createIntent(mActi, videoParams);
                    }
                    IntentUtils.startActivityForResult(mActi, intent, getId());
                } else {
                    doVideoWitnessPermissionRefuse();
                }
            }
            // Exceptions from the permission request are ignored, and nothing is started here.
            public void onException(@NonNull Exception e) {

            }
        });
    }
}
