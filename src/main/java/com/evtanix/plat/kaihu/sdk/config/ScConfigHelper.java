/*
 * Stores the launch parameters that arrive as Intent string extras in one cached ScData object and
 * reads them back. saveFromIntent builds ScData, including a nested ScQsData parsed from the same
 * Intent, and saves it through ObjectCache. It then posts the object's string form to
 * BuryPointManager on the UI thread. getScData, hasScData and clearConfig read, test and drop the
 * cached copy. getPackageName and getAppFlavor derive their values from the cached package name,
 * so they return defaults until saveFromIntent has run or after clearConfig.
 */
package com.evtanix.plat.kaihu.sdk.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.manager.BuryPointManager;
import com.evtanix.plat.kaihu.sdk.manager.QsIdUtil;
import com.evtanix.plat.kaihu.sdk.model.TgDetail;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.MainThreadHelper;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScConfigHelper {

    public static void clearConfig(Context context) {
        ObjectCache.clear(context, ScData.class);
    }

    /**
     * Falls back to "com.evtanix.plat.android" when nothing is cached or when the cached package
     * name is null or empty.
     */
    public static String getPackageName(Context context) {
        ScData scData = getScData(context);
        if (scData != null) {
            String packageName = scData.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                return packageName;
            }
        }

        return "com.evtanix.plat.android";
    }

    /**
     * Maps the package name to a flavor: "com.evtanix.plat.monitrade" gives "amihexinMoni", and
     * the default package or any other name gives "amihexin". With no cached data the result is
     * therefore "amihexin".
     */
    public static String getAppFlavor(Context context) {
        String pkg = getPackageName(context);
        String flavor = "amihexin";
        if ("com.evtanix.plat.android".equals(pkg)) {
            flavor = "amihexin";
        } else if ("com.evtanix.plat.monitrade".equals(pkg)) {
            flavor = "amihexinMoni";
        }
        return flavor;
    }

    public static ScData getScData(Context context) {
        return ObjectCache.load(context, ScData.class);
    }

    public static boolean hasScData() {
        return ObjectCache.has(ScData.class);
    }

    /**
     * Each call builds a fresh ScData from the Intent alone rather than merging with the cached
     * one.
     */
    public static void saveFromIntent(Context context, Intent intent) {
        ScData scData = new ScData();
        scData.userId = AppUtils.getSafeStringExtra(intent, "userid");
        scData.packageName = AppUtils.getSafeStringExtra(intent, "packagename");
        scData.packVer = AppUtils.getSafeStringExtra(intent, "packver");
        scData.platform = AppUtils.getSafeStringExtra(intent, "platform");
        scData.tjId = AppUtils.getSafeStringExtra(intent, "tjid");
        scData.ts = AppUtils.getSafeStringExtra(intent, "ts");
        scData.fromResourceId = AppUtils.getSafeStringExtra(intent, "from_resourceid");
        scData.fromObject = AppUtils.getSafeStringExtra(intent, "from_object");
        scData.username = AppUtils.getSafeStringExtra(intent, "username");
        scData.channel = AppUtils.getSafeStringExtra(intent, "channel");
        scData.tgDetail = TgDetail.newObj(intent);

        scData.phoneAccessToken = AppUtils.getSafeStringExtra(intent, "phoneAccessToken");
        scData.khToken = AppUtils.getSafeStringExtra(intent, "khToken");
        String phoneAscode = AppUtils.getSafeStringExtra(intent, "phoneAscode");
        // The raw phoneAscode extra is passed through QsIdUtil.extractDigits first, and only that
        // result is stored.
        scData.phoneAscode = QsIdUtil.extractDigits(phoneAscode);
        // ScQsData.fromIntent posts its own log event, so one save queues two BuryPointManager
        // events with code 6: the ScQsData one first, then the ScData one.
        scData.qsData = ScQsData.fromIntent(intent);
        scData.enterSign = AppUtils.getSafeStringExtra(intent, "enter_sign");
        scData.activitySign = AppUtils.getSafeStringExtra(intent, "activity_sign");

        Logger.debug("scData", scData.toString());
        // The string is built on the calling thread, so the Runnable logs the values as they were
        // at save time; the Runnable can capture the local only because it is effectively final.
        String log = scData.toString();

        // The object is saved before the log event is queued.
        ObjectCache.save(context, scData);
        MainThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BuryPointManager.getInstance().log(6, log);
            }
        });
    }

    /**
     * Holds the launch parameters; there are no setters, so the private fields are assigned only
     * from the enclosing class, in saveFromIntent.
     */
    public static final class ScData implements Serializable {

        private String userId;
        private String packageName;
        private String packVer;
        private String platform;
        private String tjId;
        private String ts;
        private String fromResourceId;
        private String fromObject;
        private String username;
        private String channel;
        private TgDetail tgDetail;
        private String phoneAccessToken;
        private String phoneAscode;
        private String khToken;
        private ScQsData qsData;
        private String enterSign;
        private String activitySign;

        public String getPackageName() {
            return packageName;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Copies request parameters into m under the same keys they were read from, and a null map
         * is ignored. The first eight keys are put even when their value is null. platform and
         * channel are added only when non-empty, so any existing entry for those keys is otherwise
         * left as it was. fromResourceId, fromObject, the tokens and qsData are never written.
         */
        public void putParams(Map<String, String> m) {
            if (m != null) {
                m.put("userid", userId);
                m.put("packagename", packageName);
                m.put("packver", packVer);
                m.put("tjid", tjId);
                m.put("ts", ts);
                m.put("username", username);
                m.put("enter_sign", enterSign);
                m.put("activity_sign", activitySign);

                if (!AppUtils.isNullOrEmpty(platform)) {
                    m.put("platform", platform);
                }

                if (!AppUtils.isNullOrEmpty(channel)) {
                    m.put("channel", channel);
                }
            }
        }

        @Override
        public String toString() {
            // phoneAccessToken shows as "***" whenever it is non-empty and as its own null or
            // empty value otherwise. khToken, phoneAscode and tgDetail are left out, and qsData
            // adds only its extras keys through ScQsData.toString.
            return "ScData{" +
                "userid='" + userId + '\'' +
                ", packagename='" + packageName + '\'' +
                ", packver='" + packVer + '\'' +
                ", platform='" + platform + '\'' +
                ", tjid='" + tjId + '\'' +
                ", ts='" + ts + '\'' +
                ", phoneAccessToken='" + (TextUtils.isEmpty(phoneAccessToken) ? phoneAccessToken : "***") + '\'' +
                ", from_resourceid='" + fromResourceId + '\'' +
                ", from_object=" + fromObject + '\'' +
                ", username=" + username + '\'' +
                ", mQsData=" + qsData + '\'' +
                ", channel=" + channel + '\'' +
                ", enter_sign=" + enterSign + '\'' +
                ", activity_sign=" + activitySign +
                "}";
        }
    }

    /**
     * Carries the QsID and activity_kh extras plus the pairs parsed from qs_extra_data; extras
     * stays null when that extra is missing or empty.
     */
    public static class ScQsData implements Serializable {

        String qsId;
        String activityKhId;
        Map<String, String> extras;

        public static ScQsData fromIntent(Intent intent) {
            ScQsData scQsData = new ScQsData();

            // "qs_extra_data" is a query-style string: key1=value1&key2=value2
            String extraData = AppUtils.getSafeStringExtra(intent, "qs_extra_data");
            if (!TextUtils.isEmpty(extraData)) {
                scQsData.extras = new LinkedHashMap<>();
                // Example: "a=1&b=2" gives {a=1, b=2} in input order, because the map is a
                // LinkedHashMap. A repeated key keeps its first position but takes the last value.
                // split drops trailing empty segments, so "a=1&" yields only a.
                String[] arr = extraData.split("&");
                for (String s : arr) {
                    // For "a=b=c" the value is "b=c". For "k" or "k=" the value is "". An empty
                    // segment, as in "a=1&&b=2", adds the key "".
                    String[] pair = s.split("=", 2);
                    if (pair.length > 0) {
                        String k = pair[0];
                        String v = "";
                        if (pair.length > 1) {
                            v = pair[1];
                        }

                        scQsData.extras.put(k, v);
                    }
                }
            }

            scQsData.qsId = AppUtils.getSafeStringExtra(intent, "QsID");
            scQsData.activityKhId = intent.getStringExtra("activity_kh");

            // The string is built before posting, as in saveFromIntent, and it lists only the
            // extras keys, not their values.
            String log = scQsData.toString();
            MainThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BuryPointManager.getInstance().log(6, log);
                }
            });

            return scQsData;
        }

        public String getActivityKhId() {
            return activityKhId;
        }

        public String getQsId() {
            return qsId;
        }

        @Override
        public String toString() {
            return "ScQsData{" +
                "qsId='" + qsId + '\'' +
                ", activityKhId='" + activityKhId + '\'' +
                ", extras=" + (extras == null ? null : extras.keySet()) +
                '}';
        }
    }
}
