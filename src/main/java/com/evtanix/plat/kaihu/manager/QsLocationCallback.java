/*
 * Links a location lookup to the broker query. Whatever location arrives (null when locating is
 * disabled or not permitted) is used to query brokers into KaihuManager's shared listener, and the
 * returned code is stored in qsResultCode.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import com.evtanix.plat.kaihu.model.Location;

class QsLocationCallback implements LocateManager.LocationCallback{

    final KaihuManager kaihuManager;
    final Context context;

    QsLocationCallback(KaihuManager kaihuManager, Context context) {
        this.kaihuManager = kaihuManager;
        this.context = context;
    }

    @Override
    public void onReceived(Location location) {
        int resultCode = SessionManager.getInstance(context).queryQsByLocation(
                kaihuManager.responseListener, location);
        kaihuManager.qsResultCode = resultCode;
    }
}
