/*
 * Gets map touches from the MapJs bridge and hands each one to the dialog's handler as a
 * TouchRunnable.
 */
package com.evtanix.plat.kaihu.view;

import com.evtanix.plat.kaihu.jsbridge.MapJs;

class MapTouchListener implements MapJs.Listener {

    final LocationPickerDialog owner;

    MapTouchListener(LocationPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onTouch(String addrdetail, String address) {
        Runnable runnable = new TouchRunnable(this, addrdetail, address);
        // The work runs later through the dialog's handler instead of inside the bridge callback.
        owner.handler.post(runnable);
    }
}
