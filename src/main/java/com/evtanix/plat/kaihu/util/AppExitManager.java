package com.evtanix.plat.kaihu.util;

import android.app.Activity;

import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.PageRouter;

/**
 * Step re-entry questions asked of the stack of open screens (manager.ActivityStack).
 */
public class AppExitManager {
    private static final AppExitManager instance = new AppExitManager();

    private AppExitManager() {
    }

    public static AppExitManager getInstance() {
        return instance;
    }

    /**
     * True when the user came back to the given step and is passing again steps already passed:
     * the screen of the step after the current one is still open below it.
     */
    public boolean isReentry(Activity current, Class<?> step) {
        Class<?> after = PageRouter.getInstance().getNext(current.getClass());
        return after != null && ActivityStack.getInstance().containsActivity(after.getName());
    }
}
