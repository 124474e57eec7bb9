/*
 * Runs the Zego video witness step. Once camera and microphone permission are all granted, it
 * opens ZegoActivity with a RoomInfo parsed from the whole request. It then passes the activity's
 * errorNo and errorInfo back to the page. reqApp calls super.reqApp() first so the reply carries
 * the action and request id, and getId() matches the started activity to its result.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.activity.khstep.ZegoActivity;
import com.evtanix.plat.kaihu.model.RoomInfo;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即构视频见证
 */

public class ZegoVideoWitness extends WebKhTask {

    /**
     * Opens the settings dialog only when the camera or microphone is still not granted.
     */
    private void doZegoPermissionRefuse() {
        if (PermissionUtils.isCameraOrAudioNotGranted(mActi)) {
            PermissionUtils.showPermissionSettingDialog(mActi, null,
                    PermissionUtils.getCameraAudioNames(mActi), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && data != null){
            if(requestCode == getId()){
                JSONObject object = new JSONObject();
                JSONObject param = new JSONObject();
                try {
                    // Missing extras give null, and org.json removes a key put with null, so the
                    // reply then lacks that field.
                    String errorNo = data.getStringExtra("errorNo");
                    String errorInfo = data.getStringExtra("errorInfo");
                    param.put("errorNo", errorNo);
                    param.put("errorInfo", errorInfo);
                    // The reply has the form {"param": {"errorNo", "errorInfo"}}.
                    object.put("param", param);
                    rspWeb(object);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void reqApp() throws JSONException {
        super.reqApp();
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.parseFromParam(jsonObj);
        PermissionUtils.requestCameraAndAudio((FragmentActivity) mActi, new PermissionResultListener() {
            @Override
            public void onResult(@NonNull PermissionResult permissionResult) {
                if (permissionResult.isAllGranted()) {
                    Intent intent = ZegoActivity.createIntent(mActi, roomInfo);
                    IntentUtils.startActivityForResult(mActi, intent, getId());
                } else {
                    doZegoPermissionRefuse();
                }
            }
            // Exceptions from the permission request are ignored, and nothing is started.
            public void onException(@NonNull Exception e) {

            }
        });
    }
}
