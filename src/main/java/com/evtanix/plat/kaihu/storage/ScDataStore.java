/*
 * Captures the extras of the host app's start Intent in one serializable ScData and keeps it
 * through ObjectCache, so later screens and requests can read the host's user, package, tokens and
 * broker data without the Intent. Every extra is read through getSafeStringExtra, so an unreadable
 * extra becomes null rather than an exception. ScQsData holds the broker part: its id, an activity
 * id and the key/value pairs parsed from "qs_extra_data". getPackageName and getAppFlavor derive
 * their values from the cached package name, with fixed fallbacks. QsChannelConfig reads the
 * broker extras back through getScData and putExtrasInto.
 */
package com.evtanix.plat.kaihu.storage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.TgDetail;
import com.evtanix.plat.kaihu.sdk.config.ObjectCache;
import com.evtanix.plat.kaihu.util.Logger;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores the launch parameters the host app passes in the start Intent through ObjectCache and
 * reads them back; there is one cached ScData at a time.
 */
public class ScDataStore {

    /**
     * Only the ScData entry of ObjectCache is cleared. The preferences files of the other storage
     * classes are left as they are.
     */
    public static void clearScData(Context context) {
        ObjectCache.clear(context, ScData.class);
    }

    public static String getPackageName(Context context) {
        ScData scData = getScData(context);
        if (scData != null) {
            String packageName = scData.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                return packageName;
            }
        }
        // Used when nothing is cached or the cached package name is empty.
        return "com.evtanix.plat.android";
    }

    /**
     * Any package other than the two listed falls back to "amihexin".
     */
    public static String getAppFlavor(Context context) {
        // The fallback package name from getPackageName also gives "amihexin". Only an exact,
        // case-sensitive match of the monitrade package gives "amihexinMoni".
        String pkg = getPackageName(context);
        String flavor = "amihexin";
        if ("com.evtanix.plat.monitrade".equals(pkg)) {
            flavor = "amihexinMoni";
        }
        return flavor;
    }

    public static ScData getScData(Context context) {
        return ObjectCache.load(context, ScData.class);
    }

    /**
     * Reflects only the in-memory copy: true once saveScData or a getScData that found the file
     * has run in this process.
     */
    public static boolean hasScData() {
        return ObjectCache.has(ScData.class);
    }

    /**
     * Builds a fresh ScData from the Intent and replaces the cached one, so fields absent from this
     * Intent are not carried over from an earlier save.
     */
    public static void saveScData(Context context, Intent intent) {
        // A null Intent leaves the earlier cached ScData in place instead of replacing it with an
        // empty one.
        if (intent == null) {
            return;
        }
        // Each field gets the extra under the named key, or null when that extra is absent, is not
        // a String, or cannot be read.
        ScData scData = new ScData();
        scData.userId = getSafeStringExtra(intent, "userid");
        scData.packageName = getSafeStringExtra(intent, "packagename");
        scData.packVer = getSafeStringExtra(intent, "packver");
        scData.platform = getSafeStringExtra(intent, "platform");
        scData.tjId = getSafeStringExtra(intent, "tjid");
        scData.ts = getSafeStringExtra(intent, "ts");
        scData.fromResourceId = getSafeStringExtra(intent, "from_resourceid");
        scData.fromObject = getSafeStringExtra(intent, "from_object");
        scData.fromSource = getSafeStringExtra(intent, "from_source");
        scData.origin = getSafeStringExtra(intent, "origin");
        scData.username = getSafeStringExtra(intent, "username");
        scData.channel = getSafeStringExtra(intent, "channel");
        // Built by TgDetail.newObj from the whole Intent rather than from one named extra.
        scData.tgDetail = TgDetail.newObj(intent);
        scData.phoneAccessToken = getSafeStringExtra(intent, "phoneAccessToken");
        scData.khToken = getSafeStringExtra(intent, "khToken");
        // Only the digits of the ascode are kept.
        scData.phoneAscode = digitsOnly(getSafeStringExtra(intent, "phoneAscode"));
        scData.token = getSafeStringExtra(intent, "token");
        scData.uniqToken = getSafeStringExtra(intent, "uniqToken");
        scData.aesKey = getSafeStringExtra(intent, "aesKey");
        scData.aesNonce = getSafeStringExtra(intent, "aesNonce");
        scData.rsaVersion = getSafeStringExtra(intent, "rsaVersion");
        scData.sessionId = getSafeStringExtra(intent, "sessionId");
        scData.latitude = getSafeStringExtra(intent, "latitude");
        scData.longitude = getSafeStringExtra(intent, "longitude");
        scData.province = getSafeStringExtra(intent, "province");
        scData.statCollectSign = getSafeStringExtra(intent, "stat_collect_sign");
        // Never null after a save, even with no broker extras, because fromIntent always returns
        // an object; its fields may all be null.
        scData.qsData = ScQsData.fromIntent(intent);
        scData.enterSign = getSafeStringExtra(intent, "enter_sign");
        scData.activitySign = getSafeStringExtra(intent, "activity_sign");
        // Logs through toString, which masks the access token and lists only the keys of the
        // broker extras.
        Logger.debug("scData", scData.toString());
        ObjectCache.save(context, scData);
    }

    /**
     * A bad Parcel in the extras (e.g. a class the host put in that this app can't load) reads as
     * no value instead of crashing the start.
     */
    static String getSafeStringExtra(Intent intent, String key) {
        try {
            return intent.getStringExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static String digitsOnly(String value) {
        if (value == null) {
            return null;
        }
        // For example, "12 34-ab5" becomes "12345". A value with no digits becomes "", and null
        // stays null.
        return value.replaceAll("[^0-9]", "");
    }

    /**
     * The tokens and keys are left out of toString, so the logged text omits them.
     */
    public static class ScData implements Serializable {
        /**
         * Assigned in saveScData. ts, platform and channel have no getter and are read only by
         * putInto and toString. fromResourceId appears only in toString.
         */
        private String userId;
        private String packageName;
        private String packVer;
        private String platform;
        private String tjId;
        private String ts;
        private String fromResourceId;
        private String fromObject;
        private String fromSource;
        private String origin;
        private String username;
        private String channel;
        private TgDetail tgDetail;
        private String phoneAccessToken;
        private String phoneAscode;
        private String khToken;
        private String token;
        private String uniqToken;
        private String aesKey;
        private String aesNonce;
        private String rsaVersion;
        private String sessionId;
        private String latitude;
        private String longitude;
        private String province;
        private String statCollectSign;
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
         * Same field as getUserId, under a second name.
         */
        public String getUserid() {
            return userId;
        }

        public String getPackver() {
            return packVer;
        }

        public String getTjid() {
            return tjId;
        }

        public String getUsername() {
            return username;
        }

        public String getFromObject() {
            return fromObject;
        }

        public String getFromSource() {
            return fromSource;
        }

        public String getOrigin() {
            return origin;
        }

        public TgDetail getTgDetail() {
            return tgDetail;
        }

        public String getPhoneAccessToken() {
            return phoneAccessToken;
        }

        public String getPhoneAscode() {
            return phoneAscode;
        }

        /**
         * Same field as getPhoneAscode, so it is digits only.
         */
        public String getAscode() {
            return phoneAscode;
        }

        public String getKhToken() {
            return khToken;
        }

        public String getToken() {
            return token;
        }

        public String getUniqToken() {
            return uniqToken;
        }

        public String getAesKey() {
            return aesKey;
        }

        public String getAesNonce() {
            return aesNonce;
        }

        public String getRsaVersion() {
            return rsaVersion;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getProvince() {
            return province;
        }

        public String getStatCollectSign() {
            return statCollectSign;
        }

        public ScQsData getQsData() {
            return qsData;
        }

        public String getEnterSign() {
            return enterSign;
        }

        public String getActivitySign() {
            return activitySign;
        }

        /**
         * Put in even when null; platform and channel are added only when non-empty. Tokens,
         * tgDetail and qsData are never copied into the map.
         */
        public void putInto(Map<String, String> m) {
            // A null map is ignored. Entries already in the map under these keys are overwritten,
            // and the first eight are overwritten even with null.
            if (m != null) {
                m.put("userid", userId);
                m.put("packagename", packageName);
                m.put("packver", packVer);
                m.put("tjid", tjId);
                m.put("ts", ts);
                m.put("username", username);
                m.put("enter_sign", enterSign);
                m.put("activity_sign", activitySign);
                // For example, a platform of "" adds nothing here, so a platform value already in
                // the map is kept.
                if (!TextUtils.isEmpty(platform)) {
                    m.put("platform", platform);
                }
                if (!TextUtils.isEmpty(channel)) {
                    m.put("channel", channel);
                }
            }
        }

        @Override
        public String toString() {
            // phoneAccessToken prints as it is when null or empty, and as "***" otherwise. qsData
            // prints through ScQsData.toString, so only the keys of its extras appear.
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
     * Broker launch data: qsId comes from "QsID", activityKhId from "activity_kh" and extras from
     * "qs_extra_data".
     */
    public static class ScQsData implements Serializable {
        String qsId;
        String activityKhId;
        /**
         * Null when no extra data came. Otherwise the keys are kept in the order they first appear
         * in the string.
         */
        Map<String, String> extras;

        /**
         * "qs_extra_data" is a query-style string: key1=value1&key2=value2. extras stays null when
         * it is missing or empty.
         */
        public static ScQsData fromIntent(Intent intent) {
            ScQsData scQsData = new ScQsData();
            String extraData = getSafeStringExtra(intent, "qs_extra_data");
            if (!TextUtils.isEmpty(extraData)) {
                scQsData.extras = new LinkedHashMap<>();
                // For example, "a=1&b=&c&a=2" gives a="2", b="" and c="". A key without "=" gets
                // "", and a repeated key keeps its first position but takes its last value.
                String[] arr = extraData.split("&");
                for (String s : arr) {
                    // The limit of 2 splits only at the first "=", so "k=x=y" maps k to "x=y".
                    // Values are not URL-decoded, and an empty segment, as in "a=1&&b=2", adds the
                    // key "".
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
            // Read whether or not extras exist, so qsId can be set while extras is null.
            scQsData.qsId = getSafeStringExtra(intent, "QsID");
            scQsData.activityKhId = getSafeStringExtra(intent, "activity_kh");
            return scQsData;
        }

        public String getActivityKhId() {
            return activityKhId;
        }

        public String getQsId() {
            return qsId;
        }

        /**
         * Copies the broker's extra launch data into the given map (nothing when none came).
         */
        public void putExtrasInto(Map<String, String> m) {
            // putAll overwrites any key the target map already has. QsChannelConfig passes a
            // fresh, empty map.
            if (m != null && extras != null) {
                m.putAll(extras);
            }
        }

        @Override
        public String toString() {
            // Only the keys of extras are printed, so values such as a channel key stay out of the
            // text.
            return "ScQsData{" +
                    "qsId='" + qsId + '\'' +
                    ", activityKhId='" + activityKhId + '\'' +
                    ", extras=" + (extras == null ? null : extras.keySet()) +
                    '}';
        }
    }
}
