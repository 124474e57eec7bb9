/*
 * Main-looper handler for the location timeout. A message with what -10000 that arrives after
 * appContext is set finishes the pending lookup with a new empty Location. All other messages are
 * ignored.
 */
package com.evtanix.plat.kaihu.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.plat.kaihu.model.Location;

class LocationHandler extends Handler {
    final LocateManager owner;

    LocationHandler(LocateManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (owner.appContext == null || msg.what != -10000) {
            return;
        }
        Location location = new Location();
        owner.onLocateFinished(location);
    }
}
