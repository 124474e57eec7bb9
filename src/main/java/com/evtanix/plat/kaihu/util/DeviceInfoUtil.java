/*
 * Collects device identifiers and network facts. Most results are cached in KaihuPrefs, so each
 * value is read from the system only until a result is stored. The unique device ID comes from a
 * cached value, then the secure Android ID, then a random value kept in a separate preference
 * file. makeUdid then hashes it twice and turns it into 15 digits with mapLettersToDigits, and a
 * "wh" prefix is added when SwitchConfig enables flag H. IMEI, IP and MAC lookups store a fixed
 * placeholder when they fail, and later calls return that cached placeholder. The two network-type
 * methods map the active network and its mobile subtype to a generation.
 */
package com.evtanix.plat.kaihu.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.storage.StringPrefs;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfoUtil {
    /**
     * Builds a string of the given length from the characters 0-9 and a-f. Zero or a negative size
     * gives an empty string.
     */
    public static String randomString(final int size) {
        if (size <= 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        char ret = 0;
        for (int i = 0; i < size; i++) {
            // Each position picks a digit or a letter with equal chance before choosing the
            // character itself.
            switch ((int) (Math.random() * 2)) {
                case 0:
                    // 产生数字
                    ret = (char) (48 + Math.random() * 10);
                    break;
                case 1:
                    // 产生字母
                    ret = (char) (97 + Math.random() * 6);
                    break;
            }
            sb.append(ret);
        }
        return sb.toString();
    }


    /**
     * Every path that does not return the cached value early ends in makeUdid and stores the
     * result back. For example, makeUdid returns 15 digits, and the "wh" prefix makes 17
     * characters. Both lengths pass the length check of at least 15 in isValidDeviceId, so the
     * next call returns the cached value directly.
     */
    @SuppressLint("HardwareIds")
    public static String getUniqueDeviceId(Context context) {
        String deviceId = KaihuPrefs.getAndroidId(context);
        if (isValidDeviceId(deviceId)) {
            return deviceId;
        }

        // The Android ID is read through PrivacyProxy instead of Settings.Secure directly.
        deviceId = PrivacyProxy.getSecureString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


        if (!isValidDeviceId(deviceId)) {
            // The fallback lives in its own file, "hardwareinfo.dat", apart from the KaihuPrefs
            // cache. Once generated, the same random ID is reused on later calls.
            deviceId = StringPrefs.getString(context, "hardwareinfo.dat", "sp_key_hardware_unique", "");

            if (!isValidDeviceId(deviceId)) {
                // "feef" plus 60 random characters gives 64, which is well above the 15-character
                // validity minimum.
                deviceId = "feef" + DeviceInfoUtil.randomString(60);
                StringPrefs.putString(context, "hardwareinfo.dat", "sp_key_hardware_unique", deviceId);
            }
        }
        deviceId = makeUdid(deviceId);

        // The prefix is added after hashing, so the stored ID is 17 characters when the flag is on
        // and 15 when it is off.
        boolean isEnableFlagH = SwitchConfig.getInstance(context).isFlagHEnabled();
        if (isEnableFlagH) {
            deviceId = "wh" + deviceId;
        }

        KaihuPrefs.setAndroidId(context, deviceId);
        return deviceId;
    }

    /**
     * Applies HashUtils.hash the given number of times, feeding each output into the next call. A
     * count of zero or less is treated as one, and null input returns null.
     */
    public static String hashRepeatedly(String input, int times) {
        if (input == null) {
            return null;
        }
        if (times <= 0) {
            times = 1;
        }
        for (int i = 0; i < times; i++) {
            input = HashUtils.hash(input);
        }
        return input;
    }

    /**
     * Rejects empty input, the literal "null", one fixed listed value, and anything shorter than
     * 15 characters.
     */
    private static boolean isValidDeviceId(String deviceId) {
        return !TextUtils.isEmpty(deviceId)
                && !"null".equals(deviceId)
                && !"9774d56d682e549c".equals(deviceId)
                && deviceId.length() >= 15;
    }

    /**
     * When the lookup gives nothing or throws, the string "null" is cached. Because it is
     * non-empty, later calls return it without asking TelephonyManager again.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = KaihuPrefs.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = PrivacyProxy.getDeviceId(tele);
            if (TextUtils.isEmpty(imei)) {
                imei = "null";
            }
        } catch (Exception e) {
            e.printStackTrace();
            KaiHuLogger.info("TelephMgr", e.getMessage());
            imei = "null";
        }
        KaihuPrefs.setImei(context, imei);
        return imei;
    }

    /**
     * Hashes twice, keeps the first 15 characters, then maps letters to digits, so the result has
     * the same length as the kept prefix.
     */
    public static String makeUdid(String rawStr) {
        String raw = hashRepeatedly(rawStr, 2);
        return mapLettersToDigits(raw.substring(0, 15));
    }

    public static String getIpAddress(Context context) {
        // A non-empty cached address, including the "null" placeholder, is returned as is.
        String ipAddress = KaihuPrefs.getIpAddress(context);
        if (!TextUtils.isEmpty(ipAddress)) {
            return ipAddress;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null) {
            int type = netinfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                int ip = info.getIpAddress();
                // WifiInfo packs the address with the first octet in the low byte. For example,
                // 0x0101A8C0 becomes 192.168.1.1.
                ipAddress = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
                        + (ip >> 24 & 0xff);
                KaihuPrefs.setIpAddress(context, ipAddress);
                return ipAddress;
            } else {
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    // On non-Wi-Fi networks, the first non-loopback IPv4 address on any interface
                    // wins, in enumeration order.
                    while (en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                ipAddress = inetAddress.getHostAddress();
                                KaihuPrefs.setIpAddress(context, ipAddress);
                                return ipAddress;
                            }
                        }
                    }
                } catch (SocketException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // This is reached with no active network, no matching address, or a SocketException, and
        // the placeholder is cached like a real address.
        ipAddress = "null";
        KaihuPrefs.setIpAddress(context, ipAddress);
        return ipAddress;
    }

    /**
     * Lowercases the input, then replaces each letter with the digit '0' + (int)(n / 2.6), where n
     * is its alphabet index. For example, 'a' gives '0', 'f' (5 / 2.6 = 1.92) gives '1', and 'z'
     * (25 / 2.6 = 9.6) gives '9'. Digits pass through unchanged. Empty or null input is returned
     * as given.
     */
    public static String mapLettersToDigits(final String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        String temp = input.toLowerCase();
        for (int n = 0; n < 26; n++) {
            char c = (char) ('a' + n);
            // Each replacement only writes digits, so letters handled later in the loop are never
            // created by earlier replacements.
            if (temp.indexOf(String.valueOf(c)) > -1) {
                temp = temp.replaceAll(String.valueOf(c),
                        String.valueOf((char) ('0' + (int) ((float) n / 2.6f))));
            }
        }
        return temp;
    }

    /**
     * Reads the hardware address of the interface named wlan0 only, through PrivacyProxy, and
     * caches it under the "new" MAC key.
     */
    public static String getMacAddress(Context context) {
        String mac = KaihuPrefs.getMacNew(context);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = PrivacyProxy.getHardwareAddress(nif);
                if (macBytes == null) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits followed by a colon. The trailing
                    // colon is then removed, giving a form like 0A:1B:2C:3D:4E:5F.
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                mac = res1.toString();
                KaihuPrefs.setMacNew(context, mac);
                return mac;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            KaiHuLogger.info("TelephMgr", ex.getMessage());
        }
        // This is used when there is no wlan0, wlan0 has no address, or the lookup throws. The
        // placeholder is cached, so later calls return it.
        mac = "02:00:00:00:00:00";
        KaihuPrefs.setMacNew(context, mac);
        return mac;
    }


    /**
     * Uses a second cache key, separate from the one getMacAddress uses. When it is empty, the
     * result of getMacAddress is copied into it.
     */
    public static String getCachedMacAddress(Context context) {
        String mac = KaihuPrefs.getMac(context);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        mac = getMacAddress(context);
        if (mac == null) {
            mac = "";
        }
        KaihuPrefs.setMac(context, mac);
        return mac;
    }


    /**
     * Returns 0 for no active network, 1 for Wi-Fi, and 2, 3 or 4 for the listed mobile subtypes.
     */
    public static int getNetworkTypeCode(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo == null) {
            return 0;
        }
        KaiHuLogger.debug("CommonUtil", "network type " + netInfo.getType() + " subtype " + netInfo.getSubtype());
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (netInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return 2; //2g
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return 2; //2g
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return 3; //3g
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return 2; //2g
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return 3; //3g
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return 3; //3g
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return 3; //3g
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return 3; //3g
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return 3; //3g
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return 3; //3g
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4; //4G
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return 3; //3g
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3; //3g
            }
        }

        // Any other case lands here and is reported as 4: an unlisted mobile subtype, or a
        // non-Wi-Fi, non-mobile type.
        return 4;
    }

    /**
     * Uses the same mapping as getNetworkTypeCode, but as text.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo == null) {
            return "unknow";
        }
        KaiHuLogger.debug("CommonUtil", "network type " + netInfo.getType() + " subtype " + netInfo.getSubtype());
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (netInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
            }
        }

        // Unlike the numeric version, unlisted cases give "unknow" here rather than the 4G value.
        return "unknow";
    }

}
