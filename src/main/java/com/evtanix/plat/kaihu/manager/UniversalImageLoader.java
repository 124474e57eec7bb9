/*
 * Implements the app's ImageLoaderEngine on Universal Image Loader. onInit must run first, since
 * it sets up the library singleton and keeps a reference to it. onLoad shows an image in a view
 * and onLoadBitmap hands a bitmap to an ImageCallback. Both build per-request display options and
 * resolve the request tag to a URI the same way. onRelease destroys the library instance.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.manager.ImageLoader.ImageCallback;
import com.evtanix.plat.kaihu.manager.ImageLoader.ImageLoaderEngine;
import com.evtanix.plat.kaihu.manager.ImageLoader.ImageRequest2;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.L;

public class UniversalImageLoader implements ImageLoaderEngine {
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    private String resolveImageUri(ImageRequest2 request) {
        Object tag = request.getTag();
        String uri = String.valueOf(tag);
        if (tag instanceof Integer) {
            uri = ImageDownloader.Scheme.DRAWABLE.wrap(uri);
        }
        return uri;
    }

    @Override
    public void onInit(Context context) {
        L.writeLogs(false);
        // Uses three loader threads, one cached size per image in memory, MD5-hashed disk file
        // names and newest-first queue order.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .init(config);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @Override
    public void onRelease(Context context) {
        // Assumes onInit ran, since imageLoader is null before that.
        imageLoader.destroy();
    }

    @Override
    public void onLoad(ImageRequest2 request, ImageView target) {
        DisplayImageOptions displayOptions = buildDisplayOptions(request);
        String uri = resolveImageUri(request);
        imageLoader.displayImage(uri, target, displayOptions);
    }

    @Override
    public void onLoadBitmap(ImageRequest2 request, ImageCallback listener) {
        DisplayImageOptions displayOptions = buildDisplayOptions(request);
        String uri = resolveImageUri(request);
        imageLoader.loadImage(uri, displayOptions, new ImageLoadCallback(this, request, listener));
    }

    private DisplayImageOptions buildDisplayOptions(ImageRequest2 request) {
        DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
        displayOptions.showImageOnFail(request.getErrorRes());
        // A fallback or placeholder id of 0 falls back to the error image. For example,
        // placeholder 0 with error image R shows R while loading.
        displayOptions.showImageForEmptyUri(request.getFallbackRes() == 0 ? request.getErrorRes() : request.getFallbackRes());
        displayOptions.showImageOnLoading(request.getPlaceholderRes() == 0 ? request.getErrorRes() : request.getPlaceholderRes());
        displayOptions.considerExifParams(true);
        // One flag switches memory and disk caching together.
        displayOptions.cacheInMemory(request.isCacheEnabled()).cacheOnDisk(request.isCacheEnabled());
        // The fade-in lasts 300 ms.
        displayOptions.displayer(request.isFadeIn() ? new FadeInBitmapDisplayer(300) : new SimpleBitmapDisplayer());
        return displayOptions.build();
    }
}
