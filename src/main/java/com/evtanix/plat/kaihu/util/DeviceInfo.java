package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evtanix.plat.kaihu.model.Qs;

import app.stat.CellInfo2;

/**
 * Device and network facts for the statistics and H5 pages, and the phone actions of the video
 * pages; over DeviceInfoUtil, AppUtils and CommonUtil.
 */
public class DeviceInfo {

    /**
     * The install ids; the first is the device id.
     */
    public static String[] getIids(Context context) {
        return new String[]{AppUtils.getDeviceId(context)};
    }

    /**
     * 0 none, 1 Wi-Fi, 2/3/4 mobile 2G/3G/4G.
     */
    public static int getNetworkType(Context context) {
        return DeviceInfoUtil.getNetworkTypeCode(context);
    }

    public static boolean is2G(Context context) {
        return getNetworkType(context) == 2;
    }

    public static String getIpAddress(Context context) {
        return AppUtils.getIpAddress(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceInfoUtil.getMacAddress(context);
    }

    public static int getPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
    }

    /**
     * "" without a SIM or without the phone-state permission.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * mcc/mnc from the network operator, cell id and lac from a GSM cell location; what cannot be
     * read (no SIM, no location permission) stays 0.
     */
    public static CellInfo2 getCellInfo(Context context) {
        CellInfo2 info = new CellInfo2();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return info;
        }
        String operator = tm.getNetworkOperator();
        if (operator != null && operator.length() >= 5) {
            try {
                info.mcc = Integer.parseInt(operator.substring(0, 3));
                info.mnc = Integer.parseInt(operator.substring(3));
            } catch (NumberFormatException e) {
                // left at 0
            }
        }
        try {
            if (tm.getCellLocation() instanceof GsmCellLocation) {
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                info.cellId = location.getCid();
                info.lac = location.getLac();
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return info;
    }

    public static void callPhone(Context context, String phone) {
        CommonUtil.callPhone(context, phone);
    }

    public static void callCustomerService(Context context) {
        CommonUtil.callHelpPhone(context);
    }

    public static void openQueryProgress(Context context, Qs qs) {
        AppUtils.queryProgress(context, qs);
    }
}
