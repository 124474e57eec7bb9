/*
 * Measures the screen and status bar and colours a window's status bar. getScreenHeight and
 * getScreenWidth read the real display size through an Activity, and isLongScreen builds on them.
 * isNavBarPresent builds on getScreenSize, which reads the default display metrics.
 * setStatusBarColorAuto samples a colour from the drawn content view, or takes a resource colour,
 * and hands it to setStatusBarColor. That method chooses between the native status bar colour and
 * a coloured placeholder view. The status bar height is read once by reflection into a static
 * cache that setStatusBarColorAuto also writes.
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

public class DisplayUtil {
	
	/**
	 * The context must be an Activity, since it is cast to one; on API 17 and later getRealMetrics
	 * gives the full display height including system bars, while older releases fall back to
	 * getMetrics.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics outMetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= 17) {
			((Activity)context).getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
		} else {
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		}
		return outMetrics.heightPixels;
	}
	
	public static int getScreenWidth(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();

        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity)context).getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        }
	    return outMetrics.widthPixels;
    } 	
	
	/**
	 * Multiplies by the display density and adds 0.5 before truncation, which rounds positive
	 * results to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28. dpToPx below
	 * computes the same value.
	 */
	public static int dipToPx(Context context, float dpValue) {  
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dpValue * scale + 0.5f);  
	} 
	
	public static int dpToPx(Context context, float dpValue) {  
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);  
	}


    private static int statusBarHeight;

	public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        // Any exception, such as a missing content view, is swallowed and leaves the window as far
        // as it got.
        try {
            // Marking the content's first child as fitting system windows lets it be padded below
            // the status bar when the window draws under it.
            ViewGroup contentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
            View contentViewChild = contentView.getChildAt(0);
            if (contentViewChild != null) {
                ViewCompat.setFitsSystemWindows(contentViewChild, true);
            }

            if (Build.VERSION.SDK_INT >= 21){//5.0 以上
                // One device model, matched by Build.MODEL, takes the same placeholder path as API
                // 19 and 20 instead of the native status bar colour.
                if(Build.MODEL.equals("GEM-703L")){
                    if (Build.VERSION.SDK_INT >= 19) {
                        int statusBarHeight = getStatusBarHeight(window.getContext());
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        if (contentViewChild != null
                                && contentViewChild.getLayoutParams() != null
                                && contentViewChild.getLayoutParams().height == statusBarHeight) {
                            // status bar placeholder already present
                            return;
                        }
                        View statusBarView = new View(window.getContext());
                        ViewGroup.LayoutParams layoutParams =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                        statusBarView.setLayoutParams(layoutParams);
                        statusBarView.setBackgroundColor(color);
                        contentView.addView(statusBarView, 0);
                    }
                }else{
                    // clear FLAG_TRANSLUCENT_STATUS flag
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // set transparent status bar
                    /*
                     * add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                     * add FLAG_LAYOUT_FULLSCREEN and FLAG_LAYOUT_STABLE to the system
                     * UI flags
                     */
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // The stable and fullscreen layout flags let the content extend beneath the
                    // status bar, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
                    // setStatusBarColor to take effect.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(color);
                }

            } else if (Build.VERSION.SDK_INT >= 19) { //4.4以上
                // API 19 and 20 have no status bar colour call, so the bar is made translucent and
                // a view of exactly the status bar height, filled with the colour, is inserted at
                // index 0 of the content view; a first child already that tall is taken as an
                // earlier placeholder, so repeated calls add no second view.
                int statusBarHeight = getStatusBarHeight(window.getContext());
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (contentViewChild != null
                        && contentViewChild.getLayoutParams() != null
                        && contentViewChild.getLayoutParams().height == statusBarHeight) {
                    // status bar placeholder already present
                    return;
                }
                View statusBarView = new View(window.getContext());
                ViewGroup.LayoutParams layoutParams =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                statusBarView.setLayoutParams(layoutParams);
                statusBarView.setBackgroundColor(color);
                contentView.addView(statusBarView, 0);
            }
        } catch (Exception e) {}
    }

    /**
     * autoFix 为 true 时取内容区域状态栏下方的颜色作为状态栏颜色，
     * 否则使用默认红色。
     *
     * @param window
     * @param autoFix  是否根据内容颜色自动设置
     */
    public static void setStatusBarColorAuto(Window window, boolean autoFix) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        int color = 0;
        if (autoFix) {
            View view = window.findViewById(Window.ID_ANDROID_CONTENT);
            if (view == null) {
                return;
            }

            statusBarHeight = getStatusBarHeight(window.getContext());

            // The snapshot is a square slightly larger than the status bar height, and the colour
            // comes from the pixel two past that height on both axes: a 72 px status bar gives an
            // 82 x 82 bitmap read at (74, 74).
            int width = statusBarHeight + 10;
            int height = statusBarHeight + 10;

            // 生成图片
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            //创建图像的画笔
            Canvas canvas = new Canvas(bitmap);

            Drawable background = view.getBackground();
            if (background != null) {
                background.draw(canvas);
            } else {
                canvas.drawColor(window.getContext().getResources().getColor(R.color.kaihu_transparent));
            }

            view.draw(canvas);

            int pick = statusBarHeight + 2;

            color = bitmap.getPixel(pick, pick);
            bitmap.recycle();

            // A sampled value of -1 (0xFFFFFFFF, opaque white) or 0 returns without touching the
            // status bar.
            if (color == -1 || color == 0) {
                return;
            }
            KaiHuLogger.debug("DisplayUtil", Integer.toHexString(color).toUpperCase());
        } else {
            color = window.getContext().getResources().getColor(R.color.kaihu_base_red);
        }

        setStatusBarColor(window, color);
    }

    /**
     * Needs no Activity and uses getMetrics, so the size may exclude areas taken by system bars;
     * index 0 is the width, index 1 the height.
     */
    public static int[] getScreenSize(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {

        // The cache is reused only when nonzero. Reflection reads the resource id of the
        // platform's internal status_bar_height dimension and converts it to pixels; a failure is
        // logged and leaves 0, so callers get 0 and the next call retries.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();

                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
                KaiHuLogger.debug("DisplayUtil", "getStatuBarHeight" + e);
                statusBarHeight = 0;
            }
        }

        return statusBarHeight;
    }

    public static boolean isNavBarPresent(Context context) {
        int screenSize[] = DisplayUtil.getScreenSize(context);
        // 高度的 3/5 减去 50 后仍大于宽度
        int height = screenSize[1] * 3 / 5 - 50;
        KaiHuLogger.debug("DisplayUtil", height + ":" + screenSize[0]);
        if (height > screenSize[0]) {
            return true;
        }
        return false;
    }

    public static boolean isLongScreen(Context context) {
        int screenHeight = getScreenHeight(context);
        int screenWidth = getScreenWidth(context);
        // The float cast avoids integer division: 1080 x 2340 gives about 2.17 and counts as long,
        // while 1080 x 1920 gives about 1.78 and does not.
        float k = (float) screenHeight / screenWidth;
        if (k >= 2) {
            return true;
        }
        return false;
    }

}
