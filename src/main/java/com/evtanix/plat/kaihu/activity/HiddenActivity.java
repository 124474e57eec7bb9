/*
 * Opens as a 1x1 window in the top-left corner, raises the alarm reminder and closes itself at
 * once; the activity count kept by ActivityMgr decides whether the reminder is a notification or a
 * dialog.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.alarm.AlarmReceiver;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.util.Logger2;
import com.ryg.dynamicload.DLBasePluginFragmentActivity;

/**
 * 1像素的页面，用于触发提醒后立即关闭
 *
 */
public class HiddenActivity extends DLBasePluginFragmentActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger2.log("HiddenActivity", "onCreate");
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.height = 1;
        lp.width = 1;
        // Assigning flags replaces any flags already present in the window attributes rather than
        // adding to them.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With no tracked activities a system notification is posted; otherwise the undone dialog
        // is shown.
        if (ActivityMgr.getInstance().getActiSize()==0) {
            AlarmReceiver.showNotification(that);
        } else{
            AlarmReceiver.showUndoneDialog();
        }
        // The page finishes inside onCreate, so it never stays on screen after the reminder is
        // raised.
        finish();
    }
}
