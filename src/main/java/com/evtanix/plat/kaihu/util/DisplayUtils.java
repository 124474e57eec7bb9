/*
 * Reads screen and status bar sizes and colors the status bar. getScreenHeight and getScreenWidth
 * cast the context to Activity, while getScreenSize and getScreenSizeString go through the
 * WindowManager service. The status bar height is read once by reflection and cached in a static
 * field that setStatusBarTint also writes. setStatusBarTint either samples a pixel from the drawn
 * content or takes a fixed resource color, then passes it to setStatusBarColor, which on API 21+
 * (except one listed device model) sets the window's status bar color and on API 19–20 inserts a
 * colored view of status bar height.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.evtanix.plat.kaihu.R;

import java.lang.reflect.Field;

public class DisplayUtils {

    public static int getScreenHeight(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        // API 17+ reads the real metrics, the full display size including system decorations;
        // older versions use getMetrics. A context that is not an Activity throws
        // ClassCastException.
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    /**
     * Unlike the two methods above this uses getMetrics only and works with any context; the array
     * is {width, height}.
     */
    public static int[] getScreenSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Same metrics as getScreenSize, formatted as width x height, e.g. "1080x1920".
     */
    public static String getScreenSizeString(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Cached status bar height in pixels; 0 means not yet read or a failed lookup, so a failure is
     * retried on each call.
     */
    private static int statusBarHeight = 0;

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight == 0) {
            try {
                // Reads the status_bar_height id from the platform's internal R.dimen class by
                // reflection, then resolves it to pixels with the context's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int height = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.log("DisplayUtil", "getStatuBarHeight" + e);
                statusBarHeight = 0;
            }
        }
        return statusBarHeight;
    }

    public static boolean isTallScreen(Context context) {
        // Real height over width; e.g. 2340/1080 ≈ 2.17 counts as tall, 1920/1080 ≈ 1.78 does not.
        // In landscape the ratio is below 1, so this returns false.
        float rate = (float) getScreenHeight(context) / getScreenWidth(context);
        return rate > 2.0F;
    }

    public static void setStatusBarTint(Window window, boolean isNeedTint) {
        // Below API 19 nothing happens; with isNeedTint the color is sampled from the content just
        // below the status bar, otherwise a fixed resource color is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        int color;
        if (isNeedTint) {
            View root = window.findViewById(android.R.id.content);
            if (root == null) {
                return;
            }

            // 把内容区域绘制到位图上，取状态栏下方的像素颜色
            statusBarHeight = getStatusBarHeight(window.getContext());
            // The bitmap is a square of side status bar height + 10, e.g. 70 px for a 60 px bar,
            // big enough to hold the sampled point.
            int offset = statusBarHeight + 10;
            Bitmap bm = Bitmap.createBitmap(offset, offset, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bm);
            // The background is drawn first, or white when there is none, so transparent content
            // still yields a color; the view hierarchy then draws over it.
            Drawable bg = root.getBackground();
            if (bg != null) {
                bg.draw(canvas);
            } else {
                canvas.drawColor(window.getContext().getResources().getColor(R.color.kh_bg_color_white));
            }
            root.draw(canvas);
            // Samples 2 px past the status bar height on both axes, e.g. (62, 62) for a 60 px bar.
            color = bm.getPixel(statusBarHeight + 2, statusBarHeight + 2);
            bm.recycle();
            // Opaque white (-1) or fully transparent (0) leaves the status bar untouched.
            if (color == -1 || color == 0) {
                return;
            }
            Logger2.log("DisplayUtil", Integer.toHexString(color).toUpperCase());
        } else {
            color = window.getContext().getResources().getColor(R.color.kh_bg_color_grey_e4533d50);
        }

        setStatusBarColor(window, color);
    }

    /**
     * Sets fitsSystemWindows on the first content child so it is laid out below the status bar,
     * then colors the bar; any exception is swallowed.
     */
    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            ViewGroup root = (ViewGroup) window.findViewById(android.R.id.content);
            View userRoot = root.getChildAt(0);

            if (userRoot != null) {
                ViewCompat.setFitsSystemWindows(userRoot, true);
            }

            // The translucent flag is cleared and layout extended under the bar, and the window
            // then draws the bar background in the given color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Build.MODEL.equals("GEM-703L")) { // 5.0+全透明实现
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4 半透明
                int statusHeight = getStatusBarHeight(window.getContext());
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // After an earlier call, child 0 is the inserted tint view of status bar height,
                // so nothing more is added and the first color stays.
                if (userRoot != null && userRoot.getLayoutParams() != null && userRoot
                        .getLayoutParams().height == statusHeight) { // 已经浸染过
                    return;
                }

                // A view of status bar height in the given color becomes the first child of the
                // content view, which is what the check above detects on the next call.
                View mTintView = new View(window.getContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
                mTintView.setLayoutParams(lp);
                mTintView.setBackgroundColor(color);
                root.addView(mTintView, 0);
            }
        } catch (Exception e) {

        }
    }

}
