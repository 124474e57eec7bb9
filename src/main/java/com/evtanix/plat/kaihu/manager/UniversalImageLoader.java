package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.widget.ImageView;

public class UniversalImageLoader implements ImageLoaderEngine {
    private a.g.a.b.d_2 imageLoader;

    /**
     * Integer tags are treated as drawable resource ids and given the DRAWABLE scheme. Any other
     * tag goes through String.valueOf, so a null tag becomes "null".
     */
    private String resolveImageUri(ImageRequest2 r2) {
        Object tag = r2.getTag();
        String uri = String.valueOf(tag);
        if (tag instanceof Integer) {
            uri = a.g.a.b.d.b_2.a_2.DRAWABLE.c(uri);
        }
        return uri;
    }

    /**
     * Must run before onLoad or onLoadBitmap, since imageLoader is only assigned here.
     */
    @Override
    public void onInit(Context context) {
        a.g.a.c.c_2.a();
        a.g.a.b.e_2 config = new a.g.a.b.e_2.a_2(context)
                .a(3)
                .b()
                .a(new a.g.a.a.a.b.c_2())
                .a(a.g.a.b.a.g.LIFO)
                .a();
        a.g.a.b.d_2.b()
                .a(config);
        imageLoader = a.g.a.b.d_2.b();
    }

    @Override
    public void onRelease(Context context) {
        imageLoader.a();
    }

    @Override
    public void onLoad(ImageRequest2 r, ImageView target) {
        a.g.a.b.c_2 displayOptions = buildDisplayOptions(r);
        String uri = resolveImageUri(r);
        imageLoader.a(uri, target, displayOptions);
    }

    @Override
    public void onLoadBitmap(ImageRequest2 r2, ImageCallback listener) {
        a.g.a.b.c_2 displayOptions = buildDisplayOptions(r2);
        String uri = resolveImageUri(r2);
        imageLoader.a(uri, displayOptions, new ImageLoadCallback(this, r2, listener));
    }

    /**
     * The error resource fills in for fallback and placeholder when they are 0. For example,
     * placeholder 0 with error E shows E while loading.
     */
    private a.g.a.b.c_2 buildDisplayOptions(ImageRequest2 r2) {
        a.g.a.b.c_2.a_2 displayOptions = new a.g.a.b.c_2.a_2();
        displayOptions.c(r2.getErrorRes());
        displayOptions.a(r2.getFallbackRes() == 0 ? r2.getErrorRes() : r2.getFallbackRes());
        displayOptions.b(r2.getPlaceholderRes() == 0 ? r2.getErrorRes() : r2.getPlaceholderRes());
        displayOptions.c(true);
        displayOptions.a(r2.isCacheEnabled());
        displayOptions.b(r2.isFadeIn());
        return displayOptions.a();
    }
}
