/*
 * Implements ImageLoader.ImageEngine on top of an engine object that init builds and stores, so
 * init must run before loadBitmap, display or clearCache, which all dereference it. loadBitmap and
 * display share buildOptions and resolveUri to turn one ImageOptions into the options object and
 * URI string passed to that engine. loadBitmap also forwards each result to a LoadCallback.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class ImageLoaderImpl implements ImageLoader.ImageEngine {
    private d.e.a.b.d_2 imageLoader;

    @Override
    public void init(Context context) {
        d.e.a.c.c_2.b();
        d.e.a.b.e_2 config = new d.e.a.b.e_2.a(context)
                .y(3)
                .u()
                .v(new d.e.a.a.a.d.c_2())
                .x(d.e.a.b.j.g.LIFO)
                .t();
        d.e.a.b.d_2.f().g(config);
        imageLoader = d.e.a.b.d_2.f();
    }

    @Override
    public void loadBitmap(final ImageLoader.ImageOptions options, final ImageLoader.LoadCallback callback) {
        d.e.a.b.c_2 libOptions = buildOptions(options);
        String uri = resolveUri(options);

        imageLoader.h(uri, libOptions, new d.e.a.b.o.c_2() {
            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                // Results are dropped once options reports the activity is no longer alive, so
                // neither callback method runs for a finished screen.
                if (options.isActivityAlive()) {
                    callback.onSuccess(loadedImage);
                }
            }

            @Override
            public void c(String imageUri, View view, d.e.a.b.j.b_2 failReason) {
                if (options.isActivityAlive()) {
                    callback.onError(failReason.a());
                }
            }
        });
    }

    private d.e.a.b.c_2 buildOptions(ImageLoader.ImageOptions optionsBuilder) {
        // Error and loading images fall back to the placeholder when their resource is 0; for
        // example, placeholder 7, error 0 and loading 9 give error 7 and loading 9.
        d.e.a.b.c_2.a builder = new d.e.a.b.c_2.a()
                .B(optionsBuilder.getPlaceholderRes())
                .z(optionsBuilder.getErrorRes() == 0 ? optionsBuilder.getPlaceholderRes() : optionsBuilder.getErrorRes())
                .A(optionsBuilder.getLoadingRes() == 0 ? optionsBuilder.getPlaceholderRes() : optionsBuilder.getLoadingRes())
                .x(true)
                .u(optionsBuilder.isCacheInMemory())
                .v(optionsBuilder.isCacheOnDisk());

        return builder.t();
    }

    private String resolveUri(ImageLoader.ImageOptions optionsBuilder) {
        Object oUrl = optionsBuilder.getUrl();
        // String.valueOf turns a null URL into "null" instead of throwing. An Integer URL such as
        // 42 is passed as "42" through DRAWABLE.d, while any other value is used as its string
        // form.
        String url = String.valueOf(oUrl);
        return oUrl instanceof Integer ? d.e.a.b.m.b_2.a.DRAWABLE.d(url) : url;
    }

    @Override
    public void clearCache(Context context) {
        imageLoader.b();
    }

    @Override
    public void display(ImageLoader.ImageOptions optionsBuilder, ImageView imageView) {
        d.e.a.b.c_2 libOptions = buildOptions(optionsBuilder);
        String uri = resolveUri(optionsBuilder);

        imageLoader.d(uri, imageView, libOptions);
    }
}
