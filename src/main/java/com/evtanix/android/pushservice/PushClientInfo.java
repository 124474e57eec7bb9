package com.evtanix.android.pushservice;

/**
 * What an app bound to push with: its push app id and user id.
 */
public class PushClientInfo {
    private final String appId;
    private final String userId;

    public PushClientInfo(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }
}
