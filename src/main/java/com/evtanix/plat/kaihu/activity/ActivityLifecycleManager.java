/*
 * Tracks the activities that belong to this module by watching the app's activity lifecycle, and
 * shuts the module down when the last of them is destroyed. onActivityCreated filters each new
 * activity by its intent extras and hands the ones that match to the shared ActivityStackTracker.
 * onActivityDestroyed passes every destroyed activity to the tracker, which decides when its list
 * has become empty. The single instance is created eagerly with the class, so getInstance needs no
 * locking.
 */
package com.evtanix.plat.kaihu.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.util.Logger;
import com.jalvirex.mobile.account_pa.activity.BaseActivitry;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleManager instance = new ActivityLifecycleManager();

    public static ActivityLifecycleManager getInstance() {
        return instance;
    }

    /**
     * There is one tracker per manager, and the manager is a singleton, so the process has a
     * single tracked list.
     */
    private final ActivityStackTracker activityTracker = new ActivityStackTracker();

    public ActivityStackTracker getActivityTracker() {
        return activityTracker;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            // The class loader must be set before the first getStringExtra, because reading any
            // extra unpacks the whole bundle, and custom parcelable values in it can only be
            // resolved with this module's loader.
            intent.setExtrasClassLoader(ActivityLifecycleManager.class.getClassLoader());
            String extraClass = intent.getStringExtra("extra.class");

            // Activities launched with this extra class are never tracked, so they cannot keep the
            // module alive or trigger its exit.
            if ("com.evtanix.plat.kaihu.activity.MainActi".equals(extraClass)) {
                return;
            }
            // Only intents whose extra.package is this module's package are tracked; a missing
            // extra reads as null, which fails the check.
            if (!"com.evtanix.plat.kaihu".equals(intent.getStringExtra("extra.package"))) {
                return;
            }

            activityTracker.addActivity(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This runs for every destroyed activity; untracked ones have no effect because remove
        // returns false for them.
        activityTracker.removeActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * The tracker is an inner (non-static) class so that it can reach the enclosing manager and
     * unregister it.
     */
    public class ActivityStackTracker {
        private List<Activity> activities = new ArrayList<Activity>();

        /**
         * The bundle is ignored, and the result is always true because ArrayList.add always
         * returns true.
         */
        private boolean addActivity(Activity activity, Bundle savedInstanceState) {
            return activities.add(activity);
        }

        private boolean removeActivity(Activity activity) {
            boolean removed = activities.remove(activity);

            // Exit only happens when the list goes from one tracked activity to none. With two
            // tracked activities, the first destroy leaves one and does nothing; the second
            // empties the list, unregisters these callbacks so later activities are not tracked,
            // and calls exitAll.
            if (removed && activities.isEmpty()) {
                Logger.d("ActivityLifecycleCallbacks1", "ActivityLifecycleCallbacks exitsdk");
                activity.getApplication().unregisterActivityLifecycleCallbacks(ActivityLifecycleManager.this);
                Logger.d("ActivityLifecycleCallbacks2", BaseActivitry.class.getClassLoader().toString());
                BaseActivity.exitAll(PluginUtils.getBaseContext(KaihuApp.getInstance()));
            }

            return removed;
        }

        /**
         * This empties the list without unregistering or exiting, so a later destroy of a formerly
         * tracked activity returns false.
         */
        public void clearActivities() {
            activities.clear();
        }
    }
}
