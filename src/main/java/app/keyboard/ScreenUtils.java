/*
 * Reads the default display's width in pixels through the window manager, using the deprecated
 * Display.getWidth, which follows the current rotation.
 */
package app.keyboard;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        int rotation = context.getResources().getConfiguration().orientation;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return display.getWidth();
    }

}
