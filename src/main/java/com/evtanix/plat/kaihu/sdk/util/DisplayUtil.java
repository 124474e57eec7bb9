/*
 * Colours the status bar and reports screen and status-bar sizes. On API 21+ it uses the window's
 * own status-bar colour; on API 19–20 it inserts a coloured view of status-bar height above the
 * content. applyAutoStatusBarColor can sample a colour from the rendered content and passes it to
 * setStatusBarColor. getStatusBarHeight caches its pixel result in a static field that both colour
 * methods read.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.evtanix.plat.kaihu.sdk.R;

import java.lang.reflect.Field;

public class DisplayUtil {

    /**
     * Cached status-bar height in pixels; 0 means not yet resolved or the last lookup failed, so
     * the next call tries again.
     */
    private static int statusBarHeight;

    /**
     * Returns at once below API 19, and any exception inside is swallowed, so a failed call leaves
     * the window unchanged.
     */
    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        try {
            ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // Makes the first content child pad itself for system windows, so its content sits
                // below the bar that is coloured next.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
            // API 21+ (except one excluded device model) colours the real status bar, which
            // requires clearing the translucent flag and asking the window to draw system-bar
            // backgrounds.
            if (Build.VERSION.SDK_INT >= 21 && !Build.MODEL.equals("GEM-703L")) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else if (Build.VERSION.SDK_INT >= 19) {
                int statusBarHeight = getStatusBarHeight(window.getContext());
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if(mChildView != null){
                    ViewGroup.LayoutParams params = mChildView.getLayoutParams();
                    // The bar view added below becomes child 0 and has exactly statusBarHeight, so
                    // a matching first child means a bar is already present; returning stops
                    // repeat calls from stacking bars.
                    if(params != null && params.height == statusBarHeight){
                        return;
                    }
                }
                View statusBarView = new View(window.getContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                statusBarView.setLayoutParams(lp);
                statusBarView.setBackgroundColor(color);
                // Index 0 puts the coloured strip above the existing content view.
                mContentView.addView(statusBarView, 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * With autoGenerate, the colour is sampled from the content; otherwise the kh_status_bar_color
     * resource is used.
     */
    public static void applyAutoStatusBarColor(Window window, boolean autoGenerate) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        int color;
        if (autoGenerate) {
            View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
            if (contentView == null) {
                return;
            }
            statusBarHeight = DisplayUtil.getStatusBarHeight(window.getContext());
            // A square of height+10 covers the status-bar band and a little below it. With a
            // height of 72 px the bitmap is 82×82.
            Bitmap mutableBitmap = Bitmap.createBitmap(statusBarHeight + 10, statusBarHeight + 10, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mutableBitmap);
            Drawable background = contentView.getBackground();
            if (background != null) {
                background.draw(canvas);
            } else {
                // fallback background color resource
                canvas.drawColor(window.getContext().getResources().getColor(2131034422));
            }
            // Draws the view's current content over the background, so the sample reflects what is
            // actually on screen.
            contentView.draw(canvas);
            // Samples just below the bar band; at 72 px this is pixel (74, 74).
            int statusBarColor = mutableBitmap.getPixel(statusBarHeight + 2, statusBarHeight + 2);
            mutableBitmap.recycle();
            // A white (-1) or transparent (0) sample leaves the status bar untouched.
            if (statusBarColor == -1 || statusBarColor == Color.TRANSPARENT) {
                return;
            }
            Logger.log("DisplayUtil", Integer.toHexString(statusBarColor).toUpperCase());
            color = statusBarColor;
        } else {
            color = window.getContext().getResources().getColor(R.color.kh_status_bar_color);
        }
        DisplayUtil.setStatusBarColor(window, color);
    }

    /**
     * Returns {width, height} in pixels from the default display's metrics.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Same metrics formatted as "widthxheight", for example "1080x1920".
     */
    public static String getScreenSizeString(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Reads the resource id from the static status_bar_height field of the internal dimen class by
     * reflection, then resolves it to pixels. A failure is logged and returns 0 without caching
     * it.
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("DisplayUtil", "getStatuBarHeight" + e);
                return 0;
            }
        }
        return statusBarHeight;
    }
}
