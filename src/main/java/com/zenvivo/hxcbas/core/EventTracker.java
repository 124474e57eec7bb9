package com.zenvivo.hxcbas.core;

import com.zenvivo.hxcbas.log.Logger;

import cbas.sdk.config.event.EventAction;

/**
 * The app key and channel every event is stamped with (set by CbasManager.initialize); each
 * tracked element and action is logged.
 */
public final class EventTracker {
    public static final EventTracker INSTANCE = new EventTracker();

    private String appKey = "";
    private String channel = "";

    private EventTracker() {
    }

    public synchronized void setup(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    public synchronized String getAppKey() {
        return appKey;
    }

    public synchronized String getChannel() {
        return channel;
    }

    public void track(String oid, EventAction action) {
        Logger.debug("track " + oid + " " + action);
    }
}
