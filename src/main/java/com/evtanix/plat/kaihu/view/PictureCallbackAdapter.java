/*
 * Wraps a CameraManager2.PhotoCallback. When a photo is saved, it first turns off the preview's
 * mask and then passes the saved file path to the wrapped callback.
 */
package com.evtanix.plat.kaihu.view;

import com.evtanix.plat.kaihu.manager.CameraManager2;

/**
 * 拍照保存后关闭遮罩，再转发给外部回调。
 */
class PictureCallbackAdapter implements CameraManager2.PhotoCallback{

    final Preview preview;
    final CameraManager2.PhotoCallback callback;

    PictureCallbackAdapter(Preview preview, CameraManager2.PhotoCallback callback) {
        this.preview = preview;
        this.callback = callback;
    }

    @Override
    public void onPhotoSaved(String filePath) {
        preview.maskView.setMaskEnabled(false);
        callback.onPhotoSaved(filePath);
    }
}
