package com.evtanix.plat.kaihu.jsbridge;

import android.webkit.JavascriptInterface;

import com.evtanix.plat.kaihu.support.LocationMgr;

/**
 * Exposes location to a page: jsLngAndLat returns "longitude,latitude" text from LocationMgr, and
 * jsMethod passes two coordinate strings from the page to a native listener.
 */
public class MapJs {

    private Listener mListener;


    @JavascriptInterface
    public String jsLngAndLat(){
        // Fixed default pair, returned when LocationMgr has no location.
        String[] ret = new String[]{"116.404","39.915"};
        LocationMgr mgr = LocationMgr.getInstance();
        if( mgr.getLocation() != null ) {
            ret[0] = mgr.getLocation().getLongitude();
            ret[1] = mgr.getLocation().getLatitude();
        }
        return ret[0] + "," + ret[1];
    }

    @JavascriptInterface
    public void jsMethod(String lngStr,String latStr) {

        // Calls made with no listener set are dropped.
        if (mListener != null) {
            mListener.onTouch(lngStr,latStr);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onTouch(String lngStr,String latStr);
    }
}
