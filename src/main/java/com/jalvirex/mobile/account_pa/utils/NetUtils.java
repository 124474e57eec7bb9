/*
 * Reads the device's connectivity for the page: whether a network is connected, a coarse
 * connection class, the first IPv4 address and the Wi-Fi MAC. The methods keep no state and ask
 * the system services again on every call, so each answer reflects the moment it was asked.
 */
package com.jalvirex.mobile.account_pa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Network state, local IP and Wi-Fi MAC for the page. */
public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network are treated alike, so the method
        // answers false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The connection class for the page: "WIFI", "2G", "3G", "4G", "5G", "" when offline or unknown. */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Offline gives "", the same answer as an unknown mobile subtype, so a caller cannot tell
        // the two apart from the result alone.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Only mobile networks reach this switch. Any subtype not listed, for example UMTS or
        // HSPA, falls to the default and is reported as "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "";
            default:
                return "3G";
        }
    }

    /** The first non-loopback IPv4 address of this device, or "" if there is none. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A four-byte address is IPv4, so 16-byte IPv6 addresses are skipped.
                    // Interfaces are walked in the order the system lists them, and the first
                    // match wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces is logged, and the method then falls through to
            // "".
            PLogger.e("NetUtils", "getLocalIpAddress", e);
        }
        return "";
    }

    public static String getLocalMacAddressFromWifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // No Wi-Fi service or no connection info yields ""; otherwise the value is whatever
        // WifiInfo reports.
        return info == null ? "" : info.getMacAddress();
    }
}
