/*
 * An image-loader callback that puts each loaded bitmap straight into its target ImageView.
 */
package com.evtanix.plat.kaihu.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.manager.ImageLoader;

class ImageViewBitmapCallback extends ImageLoader.ImageCallback {


    final MultImageView parent;
    final ImageView target;

    ImageViewBitmapCallback(MultImageView parent, ImageView target) {
        this.parent = parent;
        this.target = target;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // If the target is an AspectImageView, this call also starts its resize.
        target.setImageBitmap(bitmap);
    }
}
