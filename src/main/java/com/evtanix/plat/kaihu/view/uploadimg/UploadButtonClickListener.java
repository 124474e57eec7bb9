/*
 * Handles a tap on the upload button: it tells the optional upload listener the layout's
 * requestCode, then requests the camera directly when cameraOnly is set or shows the photo dialog.
 */
package com.evtanix.plat.kaihu.view.uploadimg;

import android.view.View;

class UploadButtonClickListener implements View.OnClickListener {

    final UploadPicLayout layout;

    UploadButtonClickListener(UploadPicLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.uploadListener != null) {
            layout.uploadListener.onUploadClick(layout.requestCode);
        }
        if (layout.cameraOnly) {
            layout.requestCamera(layout.getContext());
        } else {
            layout.getPhotoDialog().show();
        }
    }
}
