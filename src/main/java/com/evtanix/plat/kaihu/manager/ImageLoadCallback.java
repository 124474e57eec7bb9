package com.evtanix.plat.kaihu.manager;

import android.graphics.Bitmap;
import android.view.View;

import com.evtanix.plat.kaihu.manager.ImageLoader.ImageCallback;
import com.evtanix.plat.kaihu.manager.ImageLoader.ImageRequest2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Forwards image load results only while isActivityAlive() is true. Results for a gone screen are
 * dropped.
 */
class ImageLoadCallback extends SimpleImageLoadingListener {
    final UniversalImageLoader loader;
    final ImageRequest2 displayOptions;
    final ImageCallback listener;

    ImageLoadCallback(UniversalImageLoader l, ImageRequest2 r, ImageCallback listener) {
        loader = l;
        displayOptions = r;
        this.listener = listener;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (displayOptions.isActivityAlive()) {
            listener.onLoadFailed(failReason.getCause());
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (this.displayOptions.isActivityAlive()) {
            listener.onBitmapLoaded(loadedImage);
        }
    }
}
