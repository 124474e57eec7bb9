/*
 * A base plugin activity that records each created instance in a shared static list, drops it on
 * destroy, and lets exitApp finish every listed activity at once. It also colours the status bar
 * and a toolbar from hex colour strings that may lack a leading '#'.
 */
package com.jalvirex.mobile.account_pa.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseActivitry extends DLBasePluginActivity {

	/**
	 * Shared by all subclasses: onCreate adds the activity, onDestroy removes it, and exitApp
	 * empties it.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();

    public static void exitApp() {
        if(activities != null && activities.size() != 0) {
            Iterator it = activities.iterator();

            while(it.hasNext()) {
                Activity activity = (Activity)it.next();
                // Removing through the iterator is the only way to change the list mid-loop, so
                // the later remove in onDestroy finds nothing left to drop.
                it.remove();
                // Activities that are already finishing are only unlisted, not finished again.
                if(activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PLogger.i("BaseActivitry", "-------BaseActivitry onCreate----------");
        
        final int SECURE_FLAG = 0x00002000;
		// The flag goes on the window of the activity held in that, and the same reference is what
		// gets registered and later removed.
		super.that.getWindow().addFlags(SECURE_FLAG);// 防录屏安全策略
        activities.add(that);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activities.remove(that);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    public void setStatusColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // For example, "ff0000" becomes "#ff0000"; Color.parseColor throws
        // IllegalArgumentException on any string it cannot parse.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = that.getWindow();
            // Translucent status must be cleared and system bar background drawing enabled for the
            // status bar colour to show. Below Lollipop the method does nothing.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public void setStatusColor(String startColor, String endColor, View toolbar) {
        PLogger.i("BaseActivity", "setStatusColor, startColor:" + startColor + ", endColor:" + endColor + ", deviceVersion:" + Build.VERSION.SDK_INT);

        if (!TextUtils.isEmpty(startColor) && !startColor.startsWith("#")) {
            startColor = "#" + startColor;
        }

        if (!TextUtils.isEmpty(endColor) && !endColor.startsWith("#")) {
            endColor = "#" + endColor;
        }

        if(!TextUtils.isEmpty(startColor) && !TextUtils.isEmpty(endColor)) {
            Drawable drawable = toolbar.getBackground();
            // A left-to-right gradient is only possible when the toolbar's current background is a
            // GradientDrawable; otherwise the start colour is used as a solid fill.
            if (drawable instanceof GradientDrawable) {
                GradientDrawable coloDrawable = (GradientDrawable)drawable;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    coloDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    coloDrawable.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
                } else {
                    toolbar.setBackgroundColor(Color.parseColor(startColor));
                }
            } else {
                toolbar.setBackgroundColor(Color.parseColor(startColor));
            }
        } else {
            // At least one colour is missing, so endColor is ignored. For example, start "00ff00"
            // with no end gives solid "#00ff00", and a missing start falls back to the default.
            if (TextUtils.isEmpty(startColor)) {
                startColor = "af292e";
            }
            // This second prefix check is what adds '#' to the default literal.
            if (!startColor.startsWith("#")) {
                startColor = "#" + startColor;
            }
            // setColor replaces any gradient on the drawable with one solid colour.
            if (toolbar.getBackground() instanceof GradientDrawable)
                ((GradientDrawable) toolbar.getBackground()).setColor(Color.parseColor(startColor));
            else {
                toolbar.setBackgroundColor(Color.parseColor(startColor));
            }
        }
    }

}
