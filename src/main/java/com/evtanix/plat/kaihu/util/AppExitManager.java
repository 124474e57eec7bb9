package com.evtanix.plat.kaihu.util;

import android.app.Activity;

import com.evtanix.plat.kaihu.manager.ActivityStack;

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
     * True when the given step screen is still open below the current one, i.e. the user came
     * back to a step that was already passed.
     */
    public boolean isReentry(Activity current, Class<?> step) {
        return current.getClass() != step && ActivityStack.getInstance().containsActivity(step.getName());
    }
}
