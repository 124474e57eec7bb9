package com.evtanix.plat.kaihu.stat;

/**
 * Keeps the id the collection agent gave at start-up (AnalyticsInitializer), for the calls that
 * name their tracker.
 */
public class SessionTracker {
    private static final SessionTracker INSTANCE = new SessionTracker();
    private int trackerId;

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public void setTrackerId(int trackerId) {
        this.trackerId = trackerId;
    }

}
