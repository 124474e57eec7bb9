/*
 * Resolves the device location through NetworkManager's IP-based net config query and races it
 * against a 3-second main-thread timeout. requestLocation throttles calls, clears the timedOut and
 * located flags, starts locateByIp and then posts the timeout. Whichever comes first, the response
 * or the timeout, calls the listener, and the other sees the flag set and stays silent. The latest
 * result, success or error, is kept in location for getLocation. These flags and taskId live on
 * the single instance, so a new request resets them for any query still pending.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ThreadUtil;

import app.net.task.ResponseHandler;

import java.util.HashMap;

public class LocationMgr
{
    private static final String logTag = "k";
    
    private volatile static LocationMgr instance = null;
    private boolean timedOut = false;
    private boolean located = false;
    private LocationInfo location;
    private int taskId;
    
    /**
     * Static, so the throttle still applies after reset() replaces the instance.
     */
    private static long lastRequestTime = 0;
    
    public interface LocationListener
    {
        void onReceived(LocationInfo locationInfo);
    }
    
    private LocationMgr()
    {
    }
    
    /**
     * Drops the shared instance so the next getInstance starts with empty location and flags;
     * lastRequestTime is not cleared.
     */
    public static void reset()
    {
        if (instance != null) {
            instance = null;
        }
    }
    
    public static LocationMgr getInstance()
    {
        if (instance == null) {
            synchronized (LocationMgr.class) {
                if (instance == null) {
                    instance = new LocationMgr();
                }
            }
        }
        return instance;
    }
    
    public void requestLocation(final Context context, final LocationListener listener)
    {
        KaiHuLogger.debug(logTag, "doLoc");
        // Calls within 3500 ms of the previous one return without ever calling their listener. For
        // example, with a request at t=0, a call at t=2000 is ignored and a call at t=3600 runs,
        // after the earlier 3000 ms timeout has already fired.
        if (System.currentTimeMillis() - lastRequestTime < 3500) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        timedOut = false;
        located = false;
        locateByIp(context, listener);

        ThreadUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                KaiHuLogger.debug(logTag, "timeout");
                timedOut = true;
                if (listener != null && !located) {
                    KaiHuLogger.debug(logTag, "todo timeout");
                    // Cancels the pending query by the id stored in locateByIp.
                    NetworkManager.getInstance(context).cancel(taskId);

                    LocationInfo locationInfo = new LocationInfo();
                    // Uses the same error code "-10" as handleError, so listeners see one code for
                    // both a timeout and a failed query.
                    locationInfo.setErrorNo("-10");
                    locationInfo.setErrorInfo(KaihuApp.getContext().getString(R.string.kaihu_location_error));
                    location = locationInfo;
                    listener.onReceived(location);
                }
            }

        }, 3000);
    }
    public void locateByIp(Context context, final LocationListener listener)
    {
        KaiHuLogger.info(logTag,"getLocationByIp");
        taskId = NetworkManager.getInstance(context).queryNetConfig(new ResponseHandler() {
            @Override
            public void handleMessage(int transId, int errorCode, Object result) {
                // Messages for other transaction ids are ignored and do not set located.
                if (transId != 25347) {
                    return;
                }
                try {
                    LocationInfo locationInfo = new LocationInfo();

                    @SuppressWarnings("unchecked")
                    HashMap<String, String> netConfig = (HashMap<String, String>)result;
                    locationInfo.setLongitude(netConfig.get("longitude"));
                    locationInfo.setLatitude(netConfig.get("latitude"));
                    locationInfo.setCity(netConfig.get("city"));
                    locationInfo.setProvince(netConfig.get("province"));
                    locationInfo.setAddrDetail(netConfig.get("addr"));
                    locationInfo.setErrorNo("0");
                    locationInfo.setErrorInfo(KaihuApp.getContext().getString(R.string.kaihu_location_success));

                    location = locationInfo;
                    // Setting located before the listener check makes a timeout that fires
                    // afterwards skip its own report.
                    located = true;
                    if (listener != null && !timedOut) {
                        listener.onReceived(location);
                    }
                } catch (Exception e) {
                    KaiHuLogger.info(logTag,"handleMessage" + e.getMessage());
                }
            }

            @Override
            public void handleError(int transId, int errorCode, Object result) {
                try {
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.setErrorNo("-10");
                    locationInfo.setErrorInfo(KaihuApp.getContext().getString(R.string.kaihu_location_error));

                    location = locationInfo;
                    // A failure also counts as located, which stops the timeout from reporting a
                    // second error.
                    located = true;
                    if (listener != null && !timedOut)
                        listener.onReceived(locationInfo);
                } catch (Exception e) {
                    KaiHuLogger.info(logTag,"handleError" + e.getMessage());
                }
            }
        });
    }
    
    public LocationInfo getLocation()
    {
        return location;
    }
    
}
