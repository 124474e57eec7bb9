/*
 * Runs one location lookup at a time on behalf of any number of callers. state is 0 when idle and
 * 1 while locating. locate always registers the callback, but only the caller that moves state
 * from 0 to 1 starts work. That caller uses a saved successful location, an empty Location when
 * prefs flag an error location, or otherwise a Baidu LocationClient with a 30000 ms timeout posted
 * to LocationHandler as what -10000. onLocateFinished moves state back to 0, snapshots and clears
 * the callbacks, stops the client, keeps successful results in lastLocation, runs the callbacks
 * and records a success or failure stat.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定位
 *
 */
public class LocateManager {
    private static final String TAG = "E";
    /**
     * volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile LocateManager instance;

    private LocationClient locationClient;
    private BDLocationListener locationListener;
    Context appContext;
    private AtomicInteger state;
    private final List<LocationCallback> listeners;
    private Location lastLocation;
    /**
     * Runs on the main looper. The delayed message -10000 is the timeout that LocationHandler
     * turns into a finish with an empty Location.
     */
    private Handler timeoutHandler;


    private LocateManager() {
        state = new AtomicInteger(0);
        listeners = new ArrayList<LocationCallback>();
        // 定位超时
        timeoutHandler = new LocationHandler(LocateManager.this, Looper.getMainLooper());
    }

    public static LocateManager getInstance() {
        if (instance == null) {
            synchronized (LocateManager.class) {
                if (instance == null) {
                    instance = new LocateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 停止定位
     */
    private void stopLocate() {
        // Removes any pending timeout so that it cannot end a later lookup.
        timeoutHandler.removeMessages(-10000);
        if (locationClient != null) {
            Logger2.debug(TAG, "stopLocate");
            if (locationListener != null) {
                locationClient.unRegisterLocationListener(locationListener);
                locationListener = null;
            }
            locationClient.stop();
            locationClient = null;
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * 打印定位信息
     *
     * @param location
     */
    private void logLocation(Location location) {
        if (location == null) {
            return;
        }
        Logger2.info(TAG, location.toString());
    }

    public void locate(Context context, LocationCallback callback) {
        Logger2.debug(TAG, "doLocate mState " + state);
        // When locating is disabled or permission is missing, the callback gets null at once and
        // nothing is registered or started.
        if (AppUtils.isLocateDisabled(context)) {
            if (callback != null) {
                callback.onReceived(null);
            }
            return;
        }
        if (!Permission.LOCATION.checkGranted(context)) {
            if (callback != null) {
                callback.onReceived(null);
            }
            return;
        }
        synchronized (listeners) {
            addListener(callback);
            // A lookup is already running, so this callback only joins the list and receives that
            // lookup's result.
            if (!state.compareAndSet(0, 1)) {
                return;
            }
        }
        // Set before every finish path, since LocationHandler ignores the timeout while appContext
        // is null.
        appContext = PluginUtils.getPluginContext(context);
        timeoutHandler.removeMessages(-10000);
        Location location;
        if (AppPrefs.isErrorLocation(appContext,false)) {
            location = new Location();
        } else {
            location = AppPrefs.getLocation(appContext);
            if (location == null || !location.isLocateSucc()) {
                locationClient = new LocationClient(appContext);
                locationListener = new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        onLocateFinished(new Location(bdLocation));
                    }
                };
                locationClient.registerLocationListener(locationListener);
                locationClient.start();
                // If the client already reported and reset state to 0, no timeout is armed.
                if (state.get() == 1) {
                    timeoutHandler.sendEmptyMessageDelayed(-10000,
                            30000);
                }
                return;
            }
        }
        onLocateFinished(location);
    }

    private void dispatchLocation(List<LocationCallback> pending, Location location) {
        Logger2.debug(TAG, "dispatch size " + pending.size());
        // Callbacks run newest first on the listeners taken before stopLocate cleared the list, so
        // a callback may start the next lookup.
        for (int i = pending.size() - 1; i >= 0; --i) {
            pending.get(i).onReceived(location);
        }
    }

    /**
     * Null callbacks and duplicates are ignored, so a callback runs at most once per lookup.
     */
    private void addListener(LocationCallback callback) {
        if (callback != null && !listeners.contains(callback)) {
            synchronized (listeners) {
                listeners.add(callback);
            }
        }
    }

    public void removeListener(LocationCallback callback) {
        if (callback != null && listeners.contains(callback)) {
            synchronized (listeners) {
                listeners.remove(callback);
            }
        }
    }


    public void onLocateFinished(Location location) {
        List<LocationCallback> pending;
        synchronized (listeners) {
            // A result that arrives when no lookup is active, such as a client report after the
            // timeout, only stops the client. The callbacks are not run a second time.
            if (!state.compareAndSet(1, 0)) {
                stopLocate();
                return;
            }
            // The callbacks are copied under the lock because stopLocate clears the list.
            pending = new ArrayList<LocationCallback>(listeners);
            stopLocate();
        }
        logLocation(location);
        // Only successful results replace lastLocation, so a failure keeps the previous good
        // location.
        if (location != null && location.isLocateSucc()) {
            lastLocation = location;
        }
        dispatchLocation(pending, location);
        // The success event is recorded only when appContext is set. Every other case records the
        // failure event.
        if (location != null && location.isLocateSucc()) {
            if (appContext != null) {
                StatsReporter.trackEvent(appContext, "g_dw_zntj_succ");
                return;
            }
        }
        StatsReporter.trackEvent(appContext, "g_dw_zntj_fail");
    }

    public interface LocationCallback {
        void onReceived(Location location);
    }

    public static void release() {
        if (instance != null) {
            instance.stopLocate();
            instance = null;
        }
    }
}
