/*
 * Process-wide image loading front end that delegates to a pluggable engine, created as
 * UniversalImageLoader and initialized once on the plugin context. Callers build an ImageRequest2
 * with withActivity, set options, then call into or intoCallback. Both drop the request when the
 * activity is gone and otherwise route it through the singleton to the engine. release lets the
 * engine clean up and clears the singleton, so the next getInstance builds a fresh engine.
 */
package com.evtanix.plat.kaihu.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.base.PluginUtils;

import java.lang.ref.WeakReference;

public class ImageLoader {

    private ImageLoaderEngine loader;
    private static ImageLoader instance;

    private ImageLoader(Context context) {
        this.loader = new UniversalImageLoader();
        this.loader.onInit(context);
    }

    /**
     * Static so a request can be built before any loader exists; the singleton is only fetched
     * when the request runs.
     */
    public static ImageRequest2 withActivity(Activity activity) {
        return new ImageRequest2(activity);
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    // The engine is initialized with the plugin context derived from the caller's
                    // context, not with the caller's context itself.
                    instance = new ImageLoader(PluginUtils.getPluginContext(context));
                }
            }
        }

        return instance;
    }

    public static void release(Context context) {
        if (instance != null && instance.loader != null) {
            instance.loader.onRelease(context.getApplicationContext());
        }
        // Cleared even when no engine was set up, so a later getInstance always builds a new one.
        instance = null;
    }

    public void load(ImageRequest2 request, ImageView target) {
        this.loader.onLoad(request, target);
    }

    public void loadBitmap(ImageRequest2 request, ImageCallback callback) {
        this.loader.onLoadBitmap(request, callback);
    }

    public static class ImageRequest2 {
        /**
         * Defaults: caching and fade-in on, resource ids 0 unless set; only the tag and the error
         * resource have setters here.
         */
        private boolean cacheEnabled = true;
        private boolean fadeIn = true;
        private int placeholderRes;
        private int errorRes;
        private int fallbackRes;
        private Object tag;
        /**
         * Weak, so a pending request does not keep a finished activity in memory.
         */
        private WeakReference<Activity> activityRef;

        private ImageRequest2(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public ImageRequest2 setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ImageRequest2 setErrorRes(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public int getFallbackRes() {
            return fallbackRes;
        }

        public int getPlaceholderRes() {
            return placeholderRes;
        }

        public int getErrorRes() {
            return errorRes;
        }

        public Object getTag() {
            return tag;
        }

        public boolean isCacheEnabled() {
            return cacheEnabled;
        }

        public boolean isFadeIn() {
            return fadeIn;
        }

        public Activity getActivity() {
            return this.activityRef.get();
        }

        public void into(ImageView target) {
            if (!this.isActivityAlive()) {
                return;
            }

            ImageLoader.getInstance(this.getActivity()).load(this, target);
        }

        public void intoCallback(ImageCallback callback) {
            if (!this.isActivityAlive()) {
                return;
            }

            ImageLoader.getInstance(this.getActivity()).loadBitmap(this, callback);
        }

        public boolean isActivityAlive() {
            Activity activity = this.getActivity();
            boolean ret = activity != null && !activity.isFinishing();
            // isDestroyed exists only from API 17, so older devices rely on the null and finishing
            // checks alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ret) {
                ret = !activity.isDestroyed();
            }
            return ret;
        }
    }

    /**
     * onLoadFailed is optional; unless it is overridden, the error is ignored.
     */
    public static abstract class ImageCallback {
        public abstract void onBitmapLoaded(Bitmap bitmap);

        public void onLoadFailed(Throwable th) {
        }
    }

    public interface ImageLoaderEngine {
        void onInit(Context context);

        void onRelease(Context context);

        void onLoadBitmap(ImageRequest2 request, ImageCallback callback);

        void onLoad(ImageRequest2 request, ImageView target);
    }
}
