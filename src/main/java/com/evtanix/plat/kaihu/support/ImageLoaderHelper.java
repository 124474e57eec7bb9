/*
 * Adapts Universal Image Loader to the app's ImageLoader.ImageEngine interface. init configures
 * the library singleton and stores it; load and display then turn each ImageRequest into
 * DisplayImageOptions and a URI string before handing them to the library. init must run before
 * load, display or release, because each of them uses imageLoader. load delivers a bitmap or a
 * failure through a callback, while display binds the image directly to an ImageView.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * UIL
 */
public class ImageLoaderHelper implements ImageLoader.ImageEngine {

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * A fallback or error resource of 0 counts as unset, and the placeholder is used instead. For
     * example, placeholder 5 with error 0 shows 5 when loading fails. A circular displayer is
     * added only for circle requests.
     */
    private DisplayImageOptions buildDisplayOptions(ImageLoader.ImageRequest request) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(request.getPlaceholderRes())
                .showImageForEmptyUri(request.getFallbackRes() == 0 ? request.getPlaceholderRes()
                        : request.getFallbackRes())
                .showImageOnFail(request.getErrorRes() == 0 ? request.getPlaceholderRes()
                        : request.getErrorRes())
                .considerExifParams(true)
                .cacheInMemory(request.getCacheInMemory())
                .cacheOnDisk(request.getCacheOnDisk());
        if (request.isCircle()) {
            builder.displayer(new CircleBitmapDisplayer());
        }

        return builder.build();
    }

    private String resolveImageUri(ImageLoader.ImageRequest request) {
        Object source = request.getUrl();
        String uri = String.valueOf(source);
        if (source instanceof Integer) {
            // 整数视为 drawable 资源 id
            uri = Scheme.DRAWABLE.wrap(uri);
        }
        return uri;
    }

    @Override
    public void release(Context context) {
        imageLoader.destroy();
    }

    @Override
    public void init(Context context) {
        // Turns off the library's internal logging.
        L.writeLogs(false);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Loads run at a thread priority below normal, and memory holds one decoded size per URI.
        // Disk cache files are named by MD5, and the newest queued request is processed first
        // (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        imageLoader.init(config);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @Override
    public void load(final ImageLoader.ImageRequest request, final ImageLoader.LoadCallback callback) {
        DisplayImageOptions options = buildDisplayOptions(request);
        String uri = resolveImageUri(request);
        imageLoader.loadImage(uri, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Results are passed on only while the request reports its activity as valid;
                // otherwise the bitmap or failure is dropped and the callback is never called.
                if (request.isActivityValid()) {
                    callback.onBitmapLoaded(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (request.isActivityValid()) {
                    callback.onLoadFailed(failReason.getCause());
                }
            }
        });
    }

    @Override
    public void display(ImageLoader.ImageRequest request, ImageView imageView) {
        DisplayImageOptions options = buildDisplayOptions(request);
        String uri = resolveImageUri(request);
        // Unlike load, there is no activity check here; the library binds the result to the view
        // itself.
        imageLoader.displayImage(uri, imageView, options);
    }

}
