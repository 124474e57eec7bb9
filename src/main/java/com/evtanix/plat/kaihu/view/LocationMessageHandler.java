/*
 * Takes the replies to the dialog's geocode requests and stores any Location that arrives for step
 * 16899 in the dialog, then shows its detailed address in the address field.
 */
package com.evtanix.plat.kaihu.view;

import app.download.task.MessageHandler;
import com.evtanix.plat.kaihu.model.Location;

class LocationMessageHandler extends MessageHandler {

    final LocationPickerDialog owner;

    LocationMessageHandler(LocationPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(int step, int message, Object param) {
        if (step == 16899 && param instanceof Location) {
            owner.location = (Location) param;
            owner.addressInput.setText(owner.location.getAddrDetail());
        }
    }

    @Override
    public void handleError(int step, int returnCode, Object param) {
    }
}
