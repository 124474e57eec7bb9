package com.evtanix.bull.plugininterface;

/**
 * Stand-in for the host app's user service interface (host bundle plug-in API,
 * "action_hexin_thsuser"). The host hands an implementation in through its service registry; the
 * plugin reads the host's logged-in user and cookie, and asks the host to show its login screen.
 */
public interface BullTHSUserInterface {

    /** The host's logged-in user. */
    class THSUser {
        public String userId;
        public String userName;
    }

    /** Answer of the host's login screen: 1 when the user is logged in afterwards. */
    interface THSLoginCallBack {
        void callback(int bUserLoged);
    }

    /** Null when nobody is logged in. */
    THSUser getTHSUserInfo();

    String getTHSCookie();

    void gotoTHSLoginActivity(THSLoginCallBack callBack);
}
