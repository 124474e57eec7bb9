package com.evtanix.bull.plugininterface;

/**
 * Stand-in for the host app's location service interface (host bundle plug-in API, "action_baidu_loc").
 * The host hands an implementation in through its service registry; the plugin reads the located
 * place in the host's Location form.
 */
public interface BullBdLocInterface {

    /** A located place as the host gives it. */
    class Location {
        public String province;
        public String city;
        public String addrDetail;
        public String latitude;
        public String longitude;
    }
}
