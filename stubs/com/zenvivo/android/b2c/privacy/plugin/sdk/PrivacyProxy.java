/*
 * Stand-in for the privacy-compliance SDK's proxy: the app routes privacy-sensitive system calls
 * through it. This one passes each call to the system, asks the ExternalPrivacy set by init()
 * whether a package name may be queried, and takes the Android id from it when one is set.
 */
package com.zenvivo.android.b2c.privacy.plugin.sdk;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenvivo.android.b2c.privacy.provider.ExternalPrivacy;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public final class PrivacyProxy {
    private static ExternalPrivacy external;

    private PrivacyProxy() {
    }

    public static void init(Context context, ExternalPrivacy privacy) {
        external = privacy;
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        if (external != null && !external.allowPackageName(packageName)) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        return pm.getPackageInfo(packageName, flags);
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(flags)) {
            if (external == null || external.allowPackageName(info.packageName)) {
                list.add(info);
            }
        }
        return list;
    }

    public static String getSecureString(ContentResolver resolver, String name) {
        if (Settings.Secure.ANDROID_ID.equals(name) && external != null) {
            return external.getAndroidId();
        }
        return Settings.Secure.getString(resolver, name);
    }

    public static String getSystemString(ContentResolver resolver, String name) {
        if (Settings.Secure.ANDROID_ID.equals(name) && external != null) {
            return external.getAndroidId();
        }
        return Settings.System.getString(resolver, name);
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceId(TelephonyManager telephonyManager) {
        // TelephonyManager.getDeviceId throws SecurityException when the caller lacks permission,
        // but this stub catches that, and UnsupportedOperationException, and returns null instead.
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }

    public static byte[] getHardwareAddress(NetworkInterface networkInterface) throws SocketException {
        return networkInterface.getHardwareAddress();
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        return activityManager.getRunningAppProcesses();
    }
}
