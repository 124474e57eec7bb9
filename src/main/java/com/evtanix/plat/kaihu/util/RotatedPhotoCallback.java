/*
 * Permission callback for ID-card scans: once all permissions are granted, it optionally prepares
 * a rotated bitmap and starts CardScanner with the side, the rotation flag and the capture
 * threshold.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.CardScanner;
import com.evtanix.plat.kaihu.permission.PermissionManager;

final class RotatedPhotoCallback implements PermissionManager.PermissionCallback {
    final Context context;
    final boolean rotate;
    final boolean front;
    final CardScanner.ScanListener callback;

    RotatedPhotoCallback(Context context, boolean rotate, boolean front, CardScanner.ScanListener callback) {
        this.context = context;
        this.rotate = rotate;
        this.front = front;
        this.callback = callback;
    }

    @Override
    public void onResult(PermissionManager.PermissionSet set) {
        // On denial nothing happens and the listener is never called.
        if (set.allGranted(context)) {
            Bitmap bitmap = null;
            // With rotate, a drawable is chosen by side and rotated by -90 degrees, which swaps
            // width and height; without rotate, the scanner receives a null bitmap.
            if (rotate) {
                if (front) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.alaska);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardyq);
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix m = new Matrix();
                m.setRotate(-90);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        width, height, m, false);
            }
            CardScanner manager = CardScanner.getInstance();
            manager.startScan(context, front, callback, rotate,
                    bitmap, ImageUtil2.getCaptureThreshold(context));
        }
    }
}
