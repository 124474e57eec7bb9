/*
 * Adapts Universal Image Loader callbacks to the app's ImageCallback for one request. It forwards
 * a loaded bitmap or the failure cause only while request.isActivityAlive() is true. Once that is
 * false, the result is dropped and the listener hears nothing.
 */
package com.evtanix.plat.kaihu.manager;

import android.graphics.Bitmap;
import android.view.View;

import com.evtanix.plat.kaihu.manager.ImageLoader.ImageCallback;
import com.evtanix.plat.kaihu.manager.ImageLoader.ImageRequest2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ImageLoadCallback extends SimpleImageLoadingListener {
    final UniversalImageLoader loader;
    final ImageRequest2 request;
    final ImageCallback listener;

    ImageLoadCallback(UniversalImageLoader loader, ImageRequest2 request, ImageCallback listener) {
        this.loader = loader;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (request.isActivityAlive()) {
            // Passes on the underlying cause, not the FailReason itself.
            listener.onLoadFailed(failReason.getCause());
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (this.request.isActivityAlive()) {
            listener.onBitmapLoaded(loadedImage);
        }
    }
}
