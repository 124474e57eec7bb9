/*
 * Opens LiveDetectionActivity for the web page and relays its result. reqApp parses the param
 * object into a MotionConfig and asks for camera plus audio when the config needs speech tips or
 * video, or camera alone otherwise. On a full grant it registers a message filter and starts the
 * activity for a result. When message 16900 arrives, its JSON payload goes back to the page as a
 * liveDetection reply on the main thread. A static timestamp makes reqApp drop calls within two
 * seconds of the last accepted one, across instances.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import base.app.common.core.message.center.MessageCenter;
import base.app.common.core.message.center.MessageFilter;

import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.LiveDetectionActivity;
import com.evtanix.plat.kaihu.model.MotionConfig;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.evtanix.plat.kaihu.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetectionTask extends WebKhTask {
    private LiveDetectionFilter liveDetectionFilter;

    private MotionConfig liveDetectionParams;
    /**
     * Static, so the two-second gate is shared by every LiveDetectionTask; it starts at 0, which
     * lets the first call through.
     */
    private static long currentTime;

    @Override
    public void reqApp() throws JSONException {
        super.reqApp();
        // Example: after a call accepted at t=10000 ms, a call at 11500 ms is dropped with no
        // reply and one at 12001 ms passes. Exactly 12000 ms is still dropped because the test is
        // strictly greater.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            JSONObject jsonObject = jsonObj.optJSONObject(H5KhField.PARAM);
            liveDetectionParams = new MotionConfig();
            // liveDetectionParams must be set before isNeedAudioPermission runs, both just below
            // and later in showPermissionRefusePrompt.
            liveDetectionParams.parseJson(jsonObject);
            if (isNeedAudioPermission()) {
                PermissionUtils.requestCameraAndAudio((FragmentActivity) mActi, new PermissionResultListener() {
                    @Override
                    public void onResult(@NonNull PermissionResult permissionResult) {
                        doPermissionResult(permissionResult, PermissionUtils.getCameraAudioNames(mActi));
                    }

                    public void onException(@NonNull Exception e) {
                        doPermissionError(R.string.kaihu_permission_error);
                    }
                });
            } else {
                PermissionUtils.requestCamera((FragmentActivity) mActi, new PermissionResultListener() {
                    @Override
                    public void onResult(@NonNull PermissionResult permissionResult) {
                        doPermissionResult(permissionResult, mActi.getString(R.string.kaihu_permission_set_camera));
                    }

                    public void onException(@NonNull Exception e) {
                        doPermissionError(R.string.kaihu_permission_error);
                    }
                });
            }
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // liveDetectionFilter is set only by gotoLiveDetectionActivity, so removeListener receives
        // null when the activity was never opened.
        MessageCenter.getInstance().removeListener(liveDetectionFilter);
    }

    //注册消息过滤器并打开活体检测页面
    private void gotoLiveDetectionActivity() {
        liveDetectionFilter = new LiveDetectionFilter();
        // The filter is registered before the activity starts, and the task's getId() serves as
        // the request code.
        MessageCenter.getInstance().addListener(liveDetectionFilter);
        IntentUtils.startActivityForResult(mActi,
                LiveDetectionActivity.createIntent(mActi, liveDetectionParams), getId());
    }

    private void doPermissionResult(@NonNull PermissionResult result, String permissionTip) {
        if (result.isAllGranted()) {
            gotoLiveDetectionActivity();
        } else {
            showPermissionRefusePrompt(permissionTip);
        }
    }

    /**
     * Rechecks the same permission set that was requested, so the settings dialog shows only if
     * something from that set is still missing.
     */
    private void showPermissionRefusePrompt(String permissionTip) {
        boolean isNeedAudio = isNeedAudioPermission();
        boolean isNotGranted = isNeedAudio ? PermissionUtils.isCameraOrAudioNotGranted(mActi) : PermissionUtils.isCameraNotGranted(mActi);
        if (isNotGranted) {
            PermissionUtils.showPermissionSettingDialog(mActi, null, permissionTip, null);
        }
    }

    /**
     * Either flag makes this true, and the result chooses both the permission request and the
     * later recheck.
     */
    private boolean isNeedAudioPermission() {
        return liveDetectionParams.isMotionTipTts() || liveDetectionParams.isNeedVideo();
    }

    /**
     * Permission errors become a toast posted to the main thread; the web page is not answered.
     */
    private void doPermissionError(final int tipResId) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showText(mActi, mActi.getString(tipResId));
            }
        });
    }

    /**
     * An inner, non-static class, so handleMessage can call the task's rspLiveDetectionWeb.
     */
    class LiveDetectionFilter extends MessageFilter {
        private LiveDetectionFilter() {
            // 16900: live detection result
            addFilterMessage(16900);
        }

        @Override
        public void handleMessage(int msgid, int arg1, int arg2, Object obj) {
            if (msgid == 16900) {
                // The cast expects a JSONObject payload. A null payload leaves the reply with only
                // the action key, since JSONObject.put with null removes the mapping.
                rspLiveDetectionWeb((JSONObject) obj);
            }
        }
    }

    private void rspLiveDetectionWeb(final JSONObject paramJson) {
        // Building and sending the reply is posted so it runs on the main thread whichever thread
        // delivers the message.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSONObject rspJson = new JSONObject();
                try {
                    rspJson.put(H5KhField.ACTION, H5KhField.LIVE_DETECTION);
                    rspJson.put(H5KhField.PARAM, paramJson);
                    rspWeb(rspJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
