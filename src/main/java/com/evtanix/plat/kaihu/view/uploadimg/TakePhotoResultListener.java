/*
 * Runs after a permission request: only when every requested permission is granted does it turn
 * the layout's photo file into a file Uri and start TakePhotoActivity for a result, passing the
 * layout's cameraOnly flag and requestCode.
 */
package com.evtanix.plat.kaihu.view.uploadimg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.permission.PermissionManager;
import com.evtanix.plat.kaihu.util.IntentUtil;

class TakePhotoResultListener implements PermissionManager.PermissionCallback {

    final UploadPicLayout layout;

    final Context context;

    TakePhotoResultListener(UploadPicLayout layout, Context context) {
        this.layout = layout;
        this.context = context;
    }

    @Override
    public void onResult(PermissionManager.PermissionSet permissionSet) {
        // If any permission is denied, nothing is launched.
        if (permissionSet.allGranted(context)) {
            Uri imgUri = Uri.fromFile(layout.getPhotoFile());
            Intent intent = TakePhotoActivity.createIntent(context, layout.cameraOnly, imgUri, layout.requestCode);
            // The same requestCode goes both into the intent and into the launch, so the result
            // can be matched to this layout.
            IntentUtil.startIntentForResult(context, intent, layout.requestCode);
        }
    }
}
