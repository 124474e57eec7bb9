/*
 * Makes the window draw its own transparent status bar and lay its content out beneath it, so the
 * page's title bar can fill the top of the screen.
 */
package com.jalvirex.mobile.account_pa.utils;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Lets the page's title bar reach under a transparent status bar. */
public class StatusBarUtil {
    public static void immersive(Window window) {
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // translucent-status flag is off, so both flags are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
