/*
 * Surface-texture listener that drives RecordTextureView's camera lifecycle. The camera is opened
 * as soon as the texture becomes available, and failures to open go to previewListener. Size
 * changes are only logged, and destruction is reported to progressListener.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.evtanix.plat.kaihu.util.Logger2;

 class TextureSurfaceListener implements TextureView.SurfaceTextureListener {

    final RecordTextureView textureView;

    TextureSurfaceListener(RecordTextureView recordTextureView) {
        textureView = recordTextureView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            textureView.openCamera(textureView.flashOn);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != textureView.previewListener)
                textureView.previewListener.onCameraError(e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger2.log("RecordTextureView", "surfaceTexture width:" + width + " height:" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (null != textureView.progressListener)
            textureView.progressListener.onSurfaceDestroyed();
        // Returning true tells TextureView it may release the SurfaceTexture after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
