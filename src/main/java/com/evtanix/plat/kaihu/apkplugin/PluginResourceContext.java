/*
 * Makes a plugin proxy activity's resource lookups fall back to a second Resources object when a
 * lookup fails. installResources reads the impl field of DLFragmentActivityProxy by reflection,
 * builds a FallbackResources over the context's assets and configuration, and stores it in the
 * loader's mResources field. On Android N and later it also captures the resources, theme and
 * assets the context returns while those loader fields are briefly cleared, and keeps them in this
 * wrapper's fields. The getAssets, getResources and getTheme overrides return those captured
 * objects when set, and the base context's otherwise. Any reflective failure is logged and leaves
 * the wrapper as a plain delegate.
 */
package com.evtanix.plat.kaihu.apkplugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.lang.reflect.Field;

public class PluginResourceContext extends ContextWrapper {

    /**
     * This field and the two below are set only on Android N and later. They stay null on earlier
     * versions or after an early failure, and then the getters delegate to the base context.
     */
    AssetManager assets;

    Resources resources;

    Resources.Theme theme;


    public PluginResourceContext(Context base) {
        super(base);
        // Runs once per instance and changes the loader object behind the context passed in, not
        // only this wrapper.
        installResources(base);
    }

    private void installResources(Context context) {
        try {
            Resources resources = context.getResources();
            // Skips the swap when the context already returns a FallbackResources, so a second
            // wrapper around the same proxy does not nest one fallback inside another.
            if (!(resources instanceof FallbackResources)) {
                // The new Resources reads from the context's current assets, metrics and
                // configuration, taken before any loader field is changed.
                FallbackResources fallbackResources = new FallbackResources(context.getAssets(),
                        context.getResources().getDisplayMetrics(),
                        context.getResources().getConfiguration());
                Field implField = com.ryg.dynamicload.proxy.DLFragmentActivityProxy.class.getDeclaredField("impl");
                implField.setAccessible(true);
                // Field.get needs context to be a DLFragmentActivityProxy. Any other context
                // throws IllegalArgumentException here, which is caught below before any field has
                // been changed.
                Object impl = implField.get(context);

                Field mResourcesField = com.ryg.dynamicload.loader.DLActivityLoader.class.getDeclaredField("mResources");
                mResourcesField.setAccessible(true);
                // With mResources cleared, the context.getResources() call on the next line
                // returns what the context gives while the loader field is null, and that object
                // becomes the fallback target. The order of these three lines decides which
                // Resources is the fallback.
                mResourcesField.set(impl, null);
                fallbackResources.baseResources = context.getResources();
                mResourcesField.set(impl, fallbackResources);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On N and later this wrapper's getResources returns that fallback target
                    // directly, not the FallbackResources now stored in the loader.
                    this.resources = fallbackResources.baseResources;
                    Field mThemeField = com.ryg.dynamicload.loader.DLActivityLoader.class.getDeclaredField("mTheme");
                    mThemeField.setAccessible(true);
                    Resources.Theme theme = context.getTheme();
                    // Same clear, read and restore pattern: the theme read while mTheme is null is
                    // kept for this wrapper, and the loader gets back the theme it had.
                    mThemeField.set(impl, null);
                    this.theme = context.getTheme();
                    mThemeField.set(impl, theme);

                    Field mAssetManagerField = com.ryg.dynamicload.loader.DLActivityLoader.class.getDeclaredField("mAssetManager");
                    mAssetManagerField.setAccessible(true);
                    AssetManager assetManager = context.getAssets();
                    mAssetManagerField.set(impl, null);
                    // Likewise for assets: this.assets holds what the context returns while
                    // mAssetManager is null, and the original AssetManager is put back.
                    this.assets = context.getAssets();
                    mAssetManagerField.set(impl, assetManager);
                }
            }
        } catch (Throwable e) {
            // Throwable is caught, so missing fields, reflective access errors and linkage errors
            // all end here. Fields set before the failure stay set.
            Log.w("ExpandWebView", Log.getStackTraceString(e));
        }
    }

    @Override
    public AssetManager getAssets() {
        // Null means installResources did not capture assets, so the base context answers.
        return (assets == null) ? super.getAssets() : assets;
    }

    @Override
    public Resources getResources() {
        return (resources == null) ? super.getResources() : resources;
    }

    @Override
    public Resources.Theme getTheme() {
        return (theme == null) ? super.getTheme() : theme;
    }

    /**
     * A Resources built on the proxy context's assets that retries each overridden lookup against
     * baseResources when its own lookup throws any Exception, not only NotFoundException.
     * baseResources must be set before the first lookup, and installResources assigns it right
     * after construction. If the fallback lookup also throws, that exception reaches the caller.
     * Lookups not overridden here get no fallback.
     */
    private class FallbackResources extends Resources {
        protected Resources baseResources;

        public FallbackResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
            super(assets, metrics, config);
        }

        @Override
        public XmlResourceParser getAnimation(int id) throws NotFoundException {
            try {
                // Example: an id absent from the plugin's table makes super throw
                // NotFoundException, and the same id is then looked up in baseResources. The
                // caller must close the returned parser either way.
                return super.getAnimation(id);
            } catch (Exception e) {
                return baseResources.getAnimation(id);
            }
        }

        @Override
        public boolean getBoolean(int id) throws NotFoundException {
            try {
                return super.getBoolean(id);
            } catch (Exception e) {
                return baseResources.getBoolean(id);
            }

        }

        @Override
        public int getColor(int id) throws NotFoundException {
            try {
                // Deprecated one-argument form; the themed overload further down has its own
                // fallback.
                return super.getColor(id);
            } catch (Exception e) {
                return baseResources.getColor(id);
            }

        }

        @Nullable
        @Override
        public ColorStateList getColorStateList(int id) throws NotFoundException {
            try {
                // Its result may be null. A null from super is returned as is and does not trigger
                // the fallback, because only a thrown exception does.
                return super.getColorStateList(id);
            } catch (Exception e) {
                return baseResources.getColorStateList(id);
            }

        }

        @Override
        public float getDimension(int id) throws NotFoundException {
            try {
                // In the fallback case the conversion uses baseResources' own display metrics, not
                // the metrics passed to this object's constructor.
                return super.getDimension(id);
            } catch (Exception e) {
                return baseResources.getDimension(id);
            }

        }

        @Override
        public int getDimensionPixelOffset(int id) throws NotFoundException {
            try {
                return super.getDimensionPixelOffset(id);
            } catch (Exception e) {
                return baseResources.getDimensionPixelOffset(id);
            }
        }

        @Override
        public int getDimensionPixelSize(int id) throws NotFoundException {
            try {
                return super.getDimensionPixelSize(id);
            } catch (Exception e) {
                return baseResources.getDimensionPixelSize(id);
            }

        }

        @TargetApi(21)
        @Override
        public Drawable getDrawable(int id, @Nullable Theme theme) throws NotFoundException {
            try {
                // Covers only the themed overload on API 21 and later; the one-argument
                // getDrawable is overridden separately below.
                return super.getDrawable(id, theme);
            } catch (Exception e) {
                return baseResources.getDrawable(id, theme);
            }

        }

        @TargetApi(15)
        @Override
        public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
            try {
                return super.getDrawableForDensity(id, density);
            } catch (Exception e) {
                return baseResources.getDrawableForDensity(id, density);
            }

        }

        @NonNull
        @Override
        public int[] getIntArray(int id) throws NotFoundException {
            try {
                // Arrays come back from whichever Resources answered, and callers cannot tell
                // which table supplied them.
                return super.getIntArray(id);
            } catch (Exception e) {
                return baseResources.getIntArray(id);
            }
        }

        @Override
        public int getInteger(int id) throws NotFoundException {
            try {
                return super.getInteger(id);
            } catch (Exception e) {
                return baseResources.getInteger(id);
            }

        }

        @Override
        public XmlResourceParser getLayout(int id) throws NotFoundException {
            try {
                // Layout XML comes from the plugin first and from baseResources only when the
                // plugin lookup throws.
                return super.getLayout(id);
            } catch (Exception e) {
                return baseResources.getLayout(id);
            }

        }

        @Override
        public Movie getMovie(int id) throws NotFoundException {
            try {
                return super.getMovie(id);
            } catch (Exception e) {
                return baseResources.getMovie(id);
            }

        }

        @NonNull
        @Override
        public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException {
            try {
                // quantity selects the plural form and formatArgs are formatted into it; both are
                // passed unchanged to the fallback.
                return super.getQuantityString(id, quantity, formatArgs);
            } catch (Exception e) {
                return baseResources.getQuantityString(id, quantity, formatArgs);
            }

        }

        @NonNull
        @Override
        public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
            try {
                return super.getQuantityText(id, quantity);
            } catch (Exception e) {
                return baseResources.getQuantityText(id, quantity);
            }

        }

        @Override
        public String getResourceEntryName(int resid) throws NotFoundException {
            try {
                // This name lookup and the next three use the same pattern, so a name may come
                // from baseResources when the plugin table lacks the id.
                return super.getResourceEntryName(resid);
            } catch (Exception e) {
                return baseResources.getResourceEntryName(resid);
            }

        }

        @Override
        public String getResourceName(int resid) throws NotFoundException {
            try {
                return super.getResourceName(resid);
            } catch (Exception e) {
                return baseResources.getResourceName(resid);
            }

        }

        @Override
        public String getResourcePackageName(int resid) throws NotFoundException {
            try {
                return super.getResourcePackageName(resid);
            } catch (Exception e) {
                return baseResources.getResourcePackageName(resid);
            }

        }

        @Override
        public String getResourceTypeName(int resid) throws NotFoundException {
            try {
                return super.getResourceTypeName(resid);
            } catch (Exception e) {
                return baseResources.getResourceTypeName(resid);
            }

        }

        @NonNull
        @Override
        public String getString(int id) throws NotFoundException {
            try {
                return super.getString(id);
            } catch (Exception e) {
                return baseResources.getString(id);
            }

        }

        @NonNull
        @Override
        public String[] getStringArray(int id) throws NotFoundException {
            try {
                return super.getStringArray(id);
            } catch (Exception e) {
                return baseResources.getStringArray(id);
            }

        }

        @NonNull
        @Override
        public CharSequence getText(int id) throws NotFoundException {
            try {
                return super.getText(id);
            } catch (Exception e) {
                return baseResources.getText(id);
            }

        }

        @NonNull
        @Override
        public CharSequence[] getTextArray(int id) throws NotFoundException {
            try {
                return super.getTextArray(id);
            } catch (Exception e) {
                return baseResources.getTextArray(id);
            }

        }

        @Override
        public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
            try {
                // outValue is filled by whichever call completes. A void method has no result to
                // check, so success here simply means no exception was thrown.
                super.getValue(id, outValue, resolveRefs);
            } catch (Exception e) {
                baseResources.getValue(id, outValue, resolveRefs);
            }

        }

        @TargetApi(15)
        @Override
        public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
            try {
                super.getValueForDensity(id, density, outValue, resolveRefs);
            } catch (Exception e) {
                baseResources.getValueForDensity(id, density, outValue, resolveRefs);
            }

        }

        @Override
        public XmlResourceParser getXml(int id) throws NotFoundException {
            try {
                return super.getXml(id);
            } catch (Exception e) {
                return baseResources.getXml(id);
            }
        }

        @NonNull
        @Override
        public TypedArray obtainTypedArray(int id) throws NotFoundException {
            try {
                // The caller must recycle the returned TypedArray, whichever Resources produced
                // it.
                return super.obtainTypedArray(id);
            } catch (Exception e) {
                return baseResources.obtainTypedArray(id);
            }
        }

        @Override
        public InputStream openRawResource(int id) throws NotFoundException {
            try {
                // The caller owns the returned stream and must close it.
                return super.openRawResource(id);
            } catch (Exception e) {
                return baseResources.openRawResource(id);
            }
        }

        @Override
        public AssetFileDescriptor openRawResourceFd(int id) throws NotFoundException {
            try {
                // Any exception, including a failure to open the entry as a descriptor, triggers
                // the fallback. The caller must close the returned descriptor.
                return super.openRawResourceFd(id);
            } catch (Exception e) {
                return baseResources.openRawResourceFd(id);
            }

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public int getColor(int id, @Nullable Theme theme) throws NotFoundException {
            try {
                // API 23 overload; a null theme is passed through unchanged to both lookups.
                return super.getColor(id, theme);
            } catch (Exception e) {
                return baseResources.getColor(id, theme);
            }

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Nullable
        @Override
        public ColorStateList getColorStateList(int id, @Nullable Theme theme) throws NotFoundException {
            try {
                return super.getColorStateList(id, theme);
            } catch (Exception e) {
                return baseResources.getColorStateList(id, theme);
            }

        }

        @Override
        public Drawable getDrawable(int id) throws NotFoundException {
            try {
                // One-argument form, kept apart from the themed overload so both entry points fall
                // back.
                return super.getDrawable(id);
            } catch (Exception e) {
                return baseResources.getDrawable(id);
            }

        }

        @NonNull
        @Override
        public String getQuantityString(int id, int quantity) throws NotFoundException {
            try {
                // A separate overload from the varargs form above, so it needs its own override to
                // get the fallback.
                return super.getQuantityString(id, quantity);
            } catch (Exception e) {
                return baseResources.getQuantityString(id, quantity);
            }

        }

        @NonNull
        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            try {
                return super.getString(id, formatArgs);
            } catch (Exception e) {
                return baseResources.getString(id, formatArgs);
            }

        }

        @Override
        public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
            try {
                // Looks up by resource name rather than id, and the same name is retried against
                // baseResources.
                super.getValue(name, outValue, resolveRefs);
            } catch (Exception e) {
                baseResources.getValue(name, outValue, resolveRefs);
            }

        }

        @Override
        public InputStream openRawResource(int id, TypedValue value) throws NotFoundException {
            try {
                // value receives the resource's details from whichever call succeeds.
                return super.openRawResource(id, value);
            } catch (Exception e) {
                return baseResources.openRawResource(id, value);
            }

        }

    }

}
