package com.evtanix.plat.kaihu.manager;

import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.support.ActivityStackManager;

/**
 * Class-name operations on the stack of open screens that BaseAbsActivity keeps in
 * ActivityStackManager.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    private ActivityStackManager stack() {
        return ActivityStackManager.getInstance();
    }

    public boolean containsActivity(String clsName) {
        return stack().hasActivity(clsName);
    }

    public boolean contains(String clsName) {
        return containsActivity(clsName);
    }

    public BasePluginActivity getActivity(String clsName) {
        return stack().findActivity(clsName);
    }

    /**
     * Closes every open instance of the class.
     */
    public void removeActivity(String clsName) {
        BasePluginActivity activity;
        while ((activity = stack().findActivity(clsName)) != null) {
            stack().remove(activity);
            activity.finish();
        }
    }

    /**
     * Closes the screens above the named one; it stays on top.
     */
    public void popTo(String clsName) {
        stack().finishAbove(clsName);
    }

    /**
     * Closes the named screen and every screen above it.
     */
    public void clearFrom(String clsName) {
        if (!containsActivity(clsName)) {
            return;
        }
        stack().finishAbove(clsName);
        removeActivity(clsName);
    }

    /**
     * Clears the stack down to (and including) the named screen, so that it can be opened
     * afresh.
     */
    public void clearTo(String clsName) {
        clearFrom(clsName);
    }
}
