package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * UIL
 */
public class ImageLoaderHelper implements ImageLoad.ImageEngine {

    private ImageLoader imageLoader;

    /**
     * The fallback and error images fall back to the placeholder when their resource is 0.
     */
    private DisplayImageOptions buildDisplayOptions(ImageLoad.ImageRequest request) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .j(request.getPlaceholderRes())
                .b(request.getFallbackRes() == 0 ? request.getPlaceholderRes()
                        : request.getFallbackRes())
                .h(request.getErrorRes() == 0 ? request.getPlaceholderRes()
                        : request.getErrorRes())
                .k(true)
                .e(request.getCacheInMemory())
                .i(request.getCacheOnDisk());

        return builder.build();
    }

    /**
     * An Integer source is turned into a drawable URI. Any other object goes through
     * String.valueOf, so a null URL becomes the text "null".
     */
    private String resolveImageUri(ImageLoad.ImageRequest request) {
        Object source = request.getUrl();
        String uri = String.valueOf(source);
        if (source instanceof Integer) {
            // 整数视为 drawable 资源 id
            uri = Scheme.DRAWABLE.d(uri);
        }
        return uri;
    }

    @Override
    public void release(Context context) {
        imageLoader.h();
    }

    @Override
    public void init(Context context) {
        b.b.a.c.c_2.a();
        imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .a(Thread.NORM_PRIORITY - 2)
                .g()
                .b(new b.b.a.a.a.d.c_2())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        imageLoader.init(config);
        // Fetched again after init; the same singleton stays in use.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void displayImage(final ImageLoad.ImageRequest request, final ImageLoad.LoadCallback callback) {
        DisplayImageOptions options = buildDisplayOptions(request);
        String uri = resolveImageUri(request);
        // Results are delivered only while the request's activity is valid; otherwise the callback
        // is never called.
        imageLoader.loadImage(uri, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (request.isActivityValid()) {
                    callback.onBitmapLoaded(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (request.isActivityValid()) {
                    callback.onLoadFailed(failReason.a());
                }
            }
        });
    }

    @Override
    public void displayImageView(ImageLoad.ImageRequest request, ImageView imageView) {
        DisplayImageOptions options = buildDisplayOptions(request);
        String uri = resolveImageUri(request);
        imageLoader.displayImage(uri, imageView, options);
    }

}
