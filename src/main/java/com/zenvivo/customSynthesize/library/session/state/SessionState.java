package com.zenvivo.customSynthesize.library.session.state;

/**
 * Whether the current synthesis session holds a decode token. Set by PackageDeliverer from the
 * server's status packet and cleared when a request's packets are all in, on error or on
 * disconnect; SynthesizeUtils.sendText sends text only while it is set.
 */
public class SessionState {

    private static volatile boolean active;

    public static void setActive(boolean active) {
        SessionState.active = active;
    }

    public static boolean isActive() {
        return active;
    }
}
