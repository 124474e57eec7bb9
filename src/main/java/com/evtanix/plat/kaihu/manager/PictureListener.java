/*
 * Handles the JPEG that CameraManager2's camera delivers. It decodes the image, stops the preview,
 * crops to the rect computeCropRect derives, rotates head shots, saves through saveBitmap and
 * passes the path to photoCallback. savePath is reset to null in every case.
 */
package com.evtanix.plat.kaihu.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;

import com.evtanix.plat.kaihu.util.Logger2;

class PictureListener implements Camera.PictureCallback {

    final CameraManager2 owner;

    PictureListener(CameraManager2 owner) {
        this.owner = owner;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Logger2.log("CameraMgr", "myJpegCallback:onPictureTaken...");

        Bitmap bitmap = null;
        if (null != data) {
            // An out-of-memory decode is printed and leaves bitmap null, so nothing is saved or
            // reported.
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            try {
                this.owner.stopPreviewSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (bitmap != null) {
            // Front-camera images are turned 180 degrees before the crop rect is computed.
            if (this.owner.frontFacing) {
                bitmap = this.owner.rotateBitmap(bitmap, 180);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            CameraManager2.FrameSize cameraSize = new CameraManager2.FrameSize(width, height);
            Rect cropRect = this.owner.computeCropRect(this.owner.surfaceSize, this.owner.cropRect, cameraSize);

            // The rect's height becomes the crop width, its width the crop height and its top the
            // x offset. The crop is centred vertically, e.g. a height of 1080 with crop_h 600
            // gives crop_y 240.
            int crop_w = cropRect.height();
            int crop_h = cropRect.width();
            int crop_x = cropRect.top;
            int crop_y = (height - crop_h) / 2;

            // Offsets are clamped to 0 and sizes trimmed so the requested region fits inside the
            // source bitmap.
            crop_x = crop_x < 0 ? 0 : crop_x;
            crop_y = crop_y < 0 ? 0 : crop_y;

            if (crop_x + crop_w > width) {
                crop_w = width - crop_x;
            }

            if (crop_y + crop_h > height) {
                crop_h = height - crop_y;
            }

            Bitmap newCoverBitmap = Bitmap.createBitmap(bitmap, crop_x, crop_y, crop_w, crop_h);

            // createBitmap can return its source unchanged, so the source is recycled only when a
            // new bitmap was made.
            if (bitmap != newCoverBitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            Bitmap rotated;
            // Head shots from the front camera get another 180 degrees and then the negative
            // display orientation. Head shots from the back camera get 90 degrees, and other shots
            // keep the crop as is.
            if (this.owner.isHead) {
                if (this.owner.frontFacing) {
                    newCoverBitmap = this.owner.rotateBitmap(newCoverBitmap, 180);
                    rotated = this.owner.rotateBitmap(newCoverBitmap, -this.owner.displayOrientation);
                } else {
                    rotated = this.owner.rotateBitmap(newCoverBitmap, 90);
                }
            } else {
                rotated = newCoverBitmap;
            }

            if (newCoverBitmap != rotated && !newCoverBitmap.isRecycled()) {
                newCoverBitmap.recycle();
            }

            String path = this.owner.saveBitmap(this.owner.context, rotated);

            if (null != rotated && !rotated.isRecycled()) {
                rotated.recycle();
            }

            if (this.owner.photoCallback != null) {
                this.owner.photoCallback.onPhotoSaved(path);
            }
        }

        this.owner.savePath = null;
    }
}
