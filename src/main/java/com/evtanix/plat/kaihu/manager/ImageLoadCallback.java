package com.evtanix.plat.kaihu.manager;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Forwards image load results only while isActivityAlive() is true. Results for a gone screen are
 * dropped.
 */
class ImageLoadCallback extends a.g.a.b.f.c_2 {
    final UniversalImageLoader loader;
    final ImageRequest2 displayOptions;
    final ImageCallback listener;

    ImageLoadCallback(UniversalImageLoader l, ImageRequest2 r, ImageCallback listener) {
        loader = l;
        displayOptions = r;
        this.listener = listener;
    }

    @Override
    public void a(String imageUri, View view, a.g.a.b.a.b_2 failReason) {
        if (displayOptions.isActivityAlive()) {
            listener.onLoadFailed(failReason.a());
        }
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        if (this.displayOptions.isActivityAlive()) {
            listener.onBitmapLoaded(loadedImage);
        }
    }
}
