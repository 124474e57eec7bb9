/*
 * Puts the address detail of a location chosen in the picker dialog into the config screen's
 * infoView.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.view.LocationPickerDialog;

/**
 * Config 界面
 */
class AddressSelectListener implements LocationPickerDialog.OnLocationSelectedListener {

    final ConfigActivity activity;

    AddressSelectListener(ConfigActivity base) {
        activity = base;
    }

    @Override
    public void onLocationSelected(Location location) {
        // A null selection leaves the current text unchanged.
        if (location != null) {
            activity.infoView.setText(location.getAddrDetail());
        }
    }
}
