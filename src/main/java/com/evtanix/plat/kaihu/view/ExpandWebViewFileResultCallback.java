/*
 * Runs once the permission request for a web file capture finishes. When every permission is
 * granted, it starts the in-app video recorder for the video capture action, or the in-app photo
 * activity for anything else, each for a result with its own request code. When permissions are
 * refused, it answers the pending web file callback with null, so the page's request ends instead
 * of being left open.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.activity.khstep.video.TextVideoRecordActi;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.permission.PermissionManager;
import com.evtanix.plat.kaihu.util.IntentUtil;

class ExpandWebViewFileResultCallback implements PermissionManager.PermissionCallback {
    final ExpandWebView webView;
    final String action;
    final String acceptType;

    ExpandWebViewFileResultCallback(ExpandWebView webView, String action, String acceptType) {
        this.webView = webView;
        this.action = action;
        this.acceptType = acceptType;
    }

    @Override
    public void onResult(PermissionManager.PermissionSet permissionSet) {
        if (permissionSet.allGranted(webView.getContext())) {
            if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
                SingleVideoParams singleVideoParams = new SingleVideoParams();
                // The recorder is set to record only; a text prompt is added only when
                // parseVideoData yields a non-empty string from the accept type.
                singleVideoParams.mOnlyRecord = true;
                String type = webView.parseVideoData(acceptType);
                if (!TextUtils.isEmpty(type)) {
                    singleVideoParams.mVideoRecordContent = new String[]{type};
                }
                Intent videoIntent = TextVideoRecordActi.createIntent(webView.context, singleVideoParams);
                IntentUtil.startIntentForResult(webView.context, videoIntent, 2);
            } else {
                Intent intent = new Intent(webView.context, TakePhotoActivity.class);
                intent.putExtra("isThirdApp", true);
                // isThirdApp is always true, and the front-camera flag is derived from the accept
                // type by isFrontCamera.
                intent.putExtra("isFront", webView.isFrontCamera(acceptType));
                IntentUtil.startIntentForResult(webView.context, intent, 4);
            }
        } else {
            // As in the cancel path, fileCallback is checked first, and only one of the two
            // callbacks is answered and cleared.
            if (webView.fileCallback != null) {
                webView.fileCallback.onReceiveValue(null);
                webView.fileCallback = null;
            } else if (webView.filePathCallback != null) {
                webView.filePathCallback.onReceiveValue(null);
                webView.filePathCallback = null;
            }
        }
    }
}
