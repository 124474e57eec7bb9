/*
 * Receives the outcome of the launch jump performed by deliverResult. Both outcomes first
 * unregister the lifecycle manager from the host application and clear the activities it tracks.
 * Failure then clears the main-activity-skipped flag set in initContent and swaps in the main
 * fragment. Success registers the manager again, so it tracks activities afresh, and finishes this
 * activity.
 */
package com.evtanix.plat.kaihu.fragment;

import android.app.Application;

import com.evtanix.plat.kaihu.activity.ActivityLifecycleManager;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.jump.JumpCallback;

// Launch callback - finishes the launcher when the jump succeeds, otherwise shows the main fragment
class LaunchCallback implements JumpCallback {
    private final UpgradeActivity owner;

    LaunchCallback(UpgradeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure() {
        PluginUtils.getHostActivity(owner.getBaseActivity()).getApplication()
                .unregisterActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        ActivityLifecycleManager.getInstance().getActivityTracker().clearActivities();
        AppPrefs.setMainActivitySkipped(owner.appContext, false);
        owner.showMainFragment();
    }

    @Override
    public void onSuccess() {
        Application application = PluginUtils.getHostActivity(owner.getBaseActivity()).getApplication();
        application.unregisterActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        ActivityLifecycleManager.getInstance().getActivityTracker().clearActivities();
        application.registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        owner.finishActivity();
    }
}
