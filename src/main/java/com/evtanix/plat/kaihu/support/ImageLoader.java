/*
 * Loads images through a pluggable engine behind a builder-style request. with(activity) starts an
 * ImageRequest that holds its activity weakly. into() or load() first checks that the activity
 * still exists and is not finishing or destroyed, then lazily creates the singleton loader, which
 * builds its engine with the application context and forwards the request to it. recycle()
 * releases the engine and clears the singleton, so the next request builds a new engine.
 */
package com.evtanix.plat.kaihu.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.base.AppContextUtil;

import java.lang.ref.WeakReference;

public class ImageLoader {
	private static ImageLoader instance = null;

	private ImageEngine engine;

	private ImageLoader(Context context) {
		engine = new ImageLoaderHelper();
		// The engine is initialized once per loader instance, with the application context that
		// getInstance() passes in.
		engine.init(context);
	}

	public static ImageRequest with(Activity activity) {
		return new ImageRequest(activity);
	}

	public static void recycle(Context context) {
		if (instance != null && instance.engine != null) {
			instance.engine.release(context.getApplicationContext());
		}
		instance = null;
	}

	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(AppContextUtil.getAppContext(context));
				}
			}
		}
		return instance;
	}

	public void display(ImageRequest request, ImageView imageView) {
		engine.display(request, imageView);
	}

	public void load(ImageRequest request, LoadCallback callback) {
		engine.load(request, callback);
	}

	public abstract static class LoadCallback {
		public abstract void onBitmapLoaded(Bitmap bitmap);

		/**
		 * Failures are ignored unless a subclass overrides this.
		 */
		public void onLoadFailed(Throwable t) {
		}
	}

	public static class ImageRequest {
		private Object url;
		private boolean cacheInMemory = true;
		private boolean cacheOnDisk = true;
		private int placeholderRes;
		private int errorRes;
		private int fallbackRes;
		private boolean circle;
		/**
		 * The reference is weak so that a pending request does not keep the activity from being
		 * garbage collected.
		 */
		private WeakReference<Activity> activityRef;

		private ImageRequest(Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		public Activity getActivity() {
			return activityRef.get();
		}

		public ImageRequest setPlaceholder(int placeHolder) {
			placeholderRes = placeHolder;
			return this;
		}

		/** Shows the image cropped to a circle (e.g. an avatar). */
		public ImageRequest asCircle() {
			circle = true;
			return this;
		}

		public boolean isCircle() {
			return circle;
		}

		public ImageRequest setUrl(Object url) {
			this.url = url;
			return this;
		}

		public void into(ImageView imageView) {
			// An invalid activity drops the request silently, and nothing is displayed.
			if (!isActivityValid()) {
				return;
			}

			getInstance(getActivity()).display(this, imageView);
		}

		public void load(LoadCallback callback) {
			// An invalid activity drops the request, and the callback is never called.
			if (!isActivityValid()) {
				return;
			}

			getInstance(getActivity()).load(this, callback);
		}

		public int getFallbackRes() {
			return fallbackRes;
		}

		public int getErrorRes() {
			return errorRes;
		}

		public int getPlaceholderRes() {
			return placeholderRes;
		}

		public Object getUrl() {
			return url;
		}

		public boolean getCacheInMemory() {
			return cacheInMemory;
		}

		public boolean getCacheOnDisk() {
			return cacheOnDisk;
		}

		public boolean isActivityValid() {
			Activity activity = getActivity();
			// isDestroyed() exists only from API 17, so older versions rely on the null and
			// isFinishing() checks.
			return !(activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()));
		}
	}

	public interface ImageEngine {
		void init(Context context);

		void release(Context context);

		void display(ImageRequest request, ImageView imageView);

		void load(ImageRequest request, LoadCallback callback);
	}
}
