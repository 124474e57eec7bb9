/*
 * Handles the replies to HomeDataManager's loads. Each reply removes its request id from
 * requestIds. For known codes it also removes the code from messageIds and stores the payload in
 * the owner. A 16386 reply carries component types, starts their loads and then reaches the
 * completion check. When messageIds is empty, 16388 is dispatched with the types, or an error if
 * there are none. handleError cancels requests and resets the owner in the same way.
 */
package com.evtanix.plat.kaihu.manager;

import app.download.task.HandlerList;
import com.evtanix.plat.kaihu.util.Logger2;

import java.util.List;

class HomePageModuleHandler extends HandlerList {

	HomePageModuleHandler(HomeDataManager homeDataLoader) {
		this.owner = homeDataLoader;
	}

	final HomeDataManager owner;

	@Override
	public void handleMessage(int msgCode, int reqCode, Object object) {
		// Unknown codes remove only the request id and leave messageIds unchanged.
		owner.requestIds.remove(Integer.valueOf(reqCode));
		switch (msgCode) {
			case 8449:
				owner.messageIds.remove(Integer.valueOf(msgCode));
				break;
			case 8450:
				owner.messageIds.remove(Integer.valueOf(msgCode));
				owner.qsList = (List) object;
				break;
			case 16386:
				owner.messageIds.remove(Integer.valueOf(msgCode));
				// A non-List payload stores nothing and starts no loads.
				if (object instanceof List) {
					owner.componentTypes = (List) object;
					owner.startLoad();
					for (Class type : owner.componentTypes) {
						owner.loadForComponent(type);
					}
				}
				break;
			case 11265:
				owner.messageIds.remove(Integer.valueOf(msgCode));
				owner.commentList = (List) object;
				break;
			case 15617:
				owner.messageIds.remove(Integer.valueOf(msgCode));
				owner.recommendList = (List) object;
				break;
			case 16387:
				owner.messageIds.remove(Integer.valueOf(msgCode));
				owner.imageOperList = (List) object;
				break;
		}
		// Both branches call clear() and reset loadState, appContext and dataLoader, so the owner
		// can load again.
		if (owner.messageIds.isEmpty()) {
			if (owner.componentTypes != null && !owner.componentTypes.isEmpty()) {
				Logger2.debug("HomePageModuleMgr", "home page has data ok");
				owner.dataReady = true;
				dispatchMessage(16388, -1, owner.componentTypes);
				clear();
				owner.loadState = 0;
				owner.appContext = null;
				owner.dataLoader = null;
			} else {
				owner.dataReady = false;
				dispatchError(-1, -1, "resultListis null");
				clear();
				owner.loadState = 0;
				owner.appContext = null;
				owner.dataLoader = null;
			}
		} else {
			// Results are still outstanding, so the data is marked not ready.
			owner.dataReady = false;
		}
	}

	@Override
	public void handleError(int msgCode, int reqCode, Object object) {
		owner.cancelRequests();
		owner.dataReady = false;
		dispatchError(msgCode, reqCode, object);
		clear();
		owner.loadState = 0;
		owner.appContext = null;
		owner.dataLoader = null;
	}
}
