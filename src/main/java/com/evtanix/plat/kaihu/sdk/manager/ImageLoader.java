/*
 * Provides a process-wide image loader that forwards display and bitmap loads to an ImageEngine,
 * plus an options builder tied to an Activity. A caller builds options with options(activity),
 * sets url and placeholder, then calls into or intoCallback. Both check the Activity is alive
 * before going through getInstance. destroy clears the engine's cache and drops the instance, so
 * the next call builds and initializes a new engine.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoader {
    private static ImageLoader instance;
    private ImageEngine engine;

    /**
     * The engine is initialized with whichever context first reaches getInstance.
     */
    private ImageLoader(Context context) {
        engine = new ImageLoaderImpl();
        engine.init(context);
    }

    /**
     * Cache clearing uses the application context, and the instance is dropped even when there is
     * no engine.
     */
    public static void destroy(Context context) {
        if (instance != null && instance.engine != null) {
            instance.engine.clearCache(context.getApplicationContext());
        }
        instance = null;
    }

    /**
     * The context matters only on the call that creates the instance; later calls ignore it.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    public static ImageOptions options(Activity context) {
        return new ImageOptions(context);
    }

    public void display(ImageOptions options, ImageView imageView) {
        engine.display(options, imageView);
    }

    public void load(ImageOptions options, LoadCallback callback) {
        engine.loadBitmap(options, callback);
    }

    public interface ImageEngine {
        void init(Context context);

        void clearCache(Context context);

        void display(ImageOptions options, ImageView imageView);

        void loadBitmap(ImageOptions options, LoadCallback callback);
    }

    public static abstract class LoadCallback {
        public abstract void onSuccess(Bitmap bitmap);

        /**
         * Defaults to doing nothing, so callers need override only onSuccess.
         */
        public void onError(Throwable t) {
        }
    }

    public static class ImageOptions {
        /**
         * Weak so the options do not keep a closed Activity reachable; getActivity returns null
         * once it is collected.
         */
        private WeakReference<Activity> activityRef;
        private int loadingRes;
        private int placeholderRes;
        private int errorRes;
        private Object url;
        /**
         * Both cache flags default to true.
         */
        private boolean cacheInMemory = true;
        private boolean cacheOnDisk = true;

        private ImageOptions(Activity context) {
            activityRef = new WeakReference<>(context);
        }

        public Activity getActivity() {
            return activityRef.get();
        }

        public int getErrorRes() {
            return errorRes;
        }

        public int getLoadingRes() {
            return loadingRes;
        }

        public int getPlaceholderRes() {
            return placeholderRes;
        }

        public Object getUrl() {
            return url;
        }

        /**
         * Does nothing when the Activity is gone, finishing or destroyed, leaving the view
         * unchanged.
         */
        public void into(ImageView imageView) {
            if (!isActivityAlive()) {
                return;
            }
            ImageLoader.getInstance(getActivity()).display(this, imageView);
        }

        public void intoCallback(LoadCallback callback) {
            if (!isActivityAlive()) {
                return;
            }
            ImageLoader.getInstance(getActivity()).load(this, callback);
        }

        public boolean isCacheInMemory() {
            return cacheInMemory;
        }

        public boolean isCacheOnDisk() {
            return cacheOnDisk;
        }

        /**
         * 图片地址
         */
        public ImageOptions url(Object url) {
            this.url = url;
            return this;
        }

        /**
         * 占位图(图片不存在,显示自己的)
         */
        public ImageOptions placeholder(int resId) {
            this.placeholderRes = resId;
            return this;
        }

        /**
         * isDestroyed exists only from API 17, so older releases rely on the null and isFinishing
         * checks alone.
         */
        public boolean isActivityAlive() {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
        }
    }
}
