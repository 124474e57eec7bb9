/*
 * Holds one shared popup window that hosts a KeyboardView2 inside a vertical KeyRow. Each
 * initPopup call builds a new keyboard from the given options and event listener and installs it
 * as the window's content. release clears the references and the static instance, so the next
 * getInstance call creates a fresh window.
 */
package app.keyboard;

import app.keypad.KeyOptions;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class KeyPopupWindow extends PopupWindow {
    private static KeyPopupWindow instance;

    private KeyAdapter popupState;
    private KeyboardView2 keyboardView;
    private Activity activity;

    private KeyPopupWindow(){

    }

    public static KeyPopupWindow getInstance(){
        if(null == instance){
            instance = new KeyPopupWindow();
        }
        return instance;
    }
    public KeyPopupWindow  initPopup(Activity activity, KeyEventListener key, KeyOptions options){

        this.activity = activity;
        LinearLayout l = new KeyRow(activity);
        l.setOrientation(LinearLayout.VERTICAL);
        l.removeAllViews();

        keyboardView = new KeyboardView2(this.activity, options);
        keyboardView.setListener(key);
        l.addView(keyboardView);
        // The content is replaced on every call, so any previous keyboard view is discarded rather
        // than reused.
        instance.setContentView(l);
        instance.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        instance.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the popup does not take input focus away from the activity window
        // while it is shown.
        instance.setFocusable(false);
        instance.setOutsideTouchable(false);
        instance.update();
        instance.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#616162")));

        return instance;
    }

    /**
     * Only drops references and does not dismiss the window; KeyboardPanel.dismissPopup calls
     * dismiss right after it.
     */
    public void release(){
        keyboardView = null;
        popupState = null;
        activity = null;
        // The popup keeps the context of its first content view, so the static reference is dropped.
        instance = null;
    }
}
