/*
 * Forwards each location result to the owner's loadNearby.
 */
package com.evtanix.plat.kaihu.manager;

import com.evtanix.plat.kaihu.model.Location;

class LocationReceiver implements LocateManager.LocationCallback {

	LocationReceiver(HomeDataManager homeDataManager) {
		this.owner = homeDataManager;
	}

	final HomeDataManager owner;

	@Override
	public void onReceived(Location result) {
		owner.loadNearby(result);
	}
}
