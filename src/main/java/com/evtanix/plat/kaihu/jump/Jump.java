/*
 * Turns routing parameters into a target that can be performed. Intent extras, a URL-like string
 * or a JSONObject are each flattened into a KeyValueList of string pairs. dispatch then picks a
 * subclass from the "action" and "webid" values and copies any further values it needs. Callers
 * then call perform with a listener, and may first attach an object through setExtra for targets
 * that read it.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Intent;
import android.os.Bundle;

import com.evtanix.plat.kaihu.activity.BaseMainActi;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 跳转参数模型
 */

public abstract class Jump implements JumpTarget {

    /**
     * QsDetailJump and PhoneVerificationJump use this when it is a BrokerInfo, skipping their
     * lookup by id.
     */
    protected Object extra;


    public static Jump fromIntent(Intent intent) {
        KeyValueList pairs = KeyValueList.fromIntent(intent);
        return Jump.dispatch(pairs);
    }


    /**
     * Returns null for null pairs, for any action other than "ymtz" or "jumpThs", and for a "ymtz"
     * webid not listed here. Under "ymtz" the webid names a page: webid=PageQsDetail with QsID=12
     * gives a QsDetailJump for id 12. "jumpThs" hands every pair to TabJump.
     */
    private static Jump dispatch(KeyValueList pairs) {
        if (pairs == null) {
            return null;
        }
        String action = pairs.getAction();

        if ("ymtz".equals(action)) {
            String webId = pairs.getWebId();
            if ("PageQsDetail".equals(webId)) {
                QsDetailJump jump = new QsDetailJump();
                jump.loadParams(pairs);
                return jump;
            } else if ("TabHandPick".equals(webId)) {
                TabIndexJump jump = new TabIndexJump();
                jump.setTabIndex(BaseMainActi.tabWellChosenId);
                return jump;
            } else if ("TabKaihu".equals(webId)) {
                TabIndexJump jump = new TabIndexJump();
                jump.setTabIndex(BaseMainActi.tabOpenAccountId);
                return jump;
            } else if ("TabService".equals(webId)) {
                TabIndexJump jump = new TabIndexJump();
                jump.setTabIndex(BaseMainActi.tabWtQsId);
                return jump;
            } else if ("TabAccount".equals(webId)) {
                TabIndexJump jump = new TabIndexJump();
                jump.setTabIndex(BaseMainActi.tabAccountId);
                return jump;
            } else if ("2804".equals(webId)) {
                BrowserJump jump = new BrowserJump();
                jump.loadParams(pairs);
                return jump;
            } else if ("PagePhoneVerification".equals(webId)) {
                PhoneVerificationJump jump = new PhoneVerificationJump();
                jump.loadParams(pairs);
                return jump;
            } else if ("PageKaihuProgress".equals(webId)) {
                return new HistoryRecordJump();
            } else if ("PageKaihuAward".equals(webId)) {
                return new AwardJump();
            } else if ("PageKaihuList".equals(webId)) {
                // When AppContextUtil.isAvailable(null) is false, the list request falls back to
                // the same tab as "TabKaihu".
                if (AppContextUtil.isAvailable(null)) {
                    return new KaihuListJump();
                } else {
                    TabIndexJump jump = new TabIndexJump();
                    jump.setTabIndex(BaseMainActi.tabOpenAccountId);
                    return jump;
                }
            }
        }else if("jumpThs".equals(action)){
            return TabJump.create(pairs);
        }
        return null;
    }

    /**
     * For example, "action=ymtz^webid=PageQsDetail^QsID=12" yields a QsDetailJump, and a plain
     * http link becomes a BrowserJump for that link.
     */
    public static Jump fromUrl(String url) {
        KeyValueList pairs = KeyValueList.fromUrl(url);
        return Jump.dispatch(pairs);
    }

    /**
     * json must not be null; only string values are kept, so a numeric QsID is dropped.
     */
    public static Jump fromJson(JSONObject json) {
        KeyValueList pairs = KeyValueList.fromJson(json);
        return Jump.dispatch(pairs);
    }

    /**
     * @param extra 额外的参数，根据具体的跳转使用
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * 保存一组键值对
     */
    protected static class KeyValue {
        public String key;
        public String value;

        KeyValue() {
        }

        KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Splits at the first '=', so "url=a?b=c" gives key "url" and value "a?b=c". Text without
         * '=' gives null, which KeyValueList.add ignores.
         */
        static KeyValue parse(String kvStr) {
            KaiHuLogger.debug("KeyValue", "parseKvStr:" + kvStr);
            if (kvStr == null || kvStr.length() == 0 || !kvStr.contains("=")) {
                return null;
            }
            int index = kvStr.indexOf('=');
            KeyValue keyValue = new KeyValue();
            keyValue.key = kvStr.substring(0, index);
            keyValue.value = kvStr.substring(index + 1);
            return keyValue;
        }
    }

    /**
     * 保存一组 KeyValue
     */
    protected static class KeyValueList {
        /**
         * Kept in insertion order; a lookup returns the first pair whose key matches.
         */
        List<KeyValue> pairs;

        public KeyValueList(int maxSize) {
            pairs = new ArrayList<KeyValue>(maxSize);
        }

        /**
         * Only extras whose value is a String are kept; with no extras bundle the result is null,
         * which dispatch turns into a null Jump.
         */
        static KeyValueList fromIntent(Intent intent) {
            Bundle bundle = CommonUtil.getIntentExtras(intent);
            if (bundle == null) {
                return null;
            }
            KeyValueList list = new KeyValueList(bundle.size());
            for (String key : bundle.keySet()) {
                Object obj = CommonUtil.getBundleObject(bundle, key);
                if (obj instanceof String) {
                    String value = CommonUtil.getBundleString(bundle, key);
                    KeyValue kv = new KeyValue(key, value);
                    list.add(kv);
                }
            }
            return list;
        }

        static KeyValueList fromJson(JSONObject json) {
            KeyValueList list = new KeyValueList(8);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object obj = json.opt(key);
                if (obj instanceof String) {
                    KeyValue kv = new KeyValue(key, (String) obj);
                    list.add(kv);
                }
            }
            return list;
        }

        /**
         * Null or empty text gives null. A string starting with "http", or one with neither '^'
         * nor '&', becomes action ymtz, webid 2804 and the whole string as url. Otherwise it
         * splits on '^' if present, else on '&'. So "a=1&b=2^c=3" gives a="1&b=2" and c="3". Text
         * such as "^" splits to nothing and returns null.
         */
        static KeyValueList fromUrl(String url) {
            KaiHuLogger.debug("KeyValueList", "parseJumpPro:" + url);
            if (url == null || url.length() == 0) {
                return null;
            }
            String[] kvStrList = null;
            if (url.startsWith("http")) {
                kvStrList = new String[]{
                        "action=ymtz",
                        "webid=2804",
                        "url=" + url};
            } else if (url.contains("^")) {
                kvStrList = url.split("\\^");
            } else if (url.contains("&")) {
                kvStrList = url.split("&");
            } else {
                kvStrList = new String[]{
                        "action=ymtz",
                        "webid=2804",
                        "url=" + url};
            }
            if (kvStrList == null || kvStrList.length == 0) {
                return null;
            }
            KeyValueList list = new KeyValueList(kvStrList.length);
            for (String kvStr : kvStrList) {
                KeyValue kv = KeyValue.parse(kvStr);
                list.add(kv);
            }
            return list;
        }

        String getAction() {
            return getValue("action");
        }

        String getValue(String key) {
            for (KeyValue kv : pairs) {
                if (key.equals(kv.key)) {
                    return kv.value;
                }
            }
            return null;
        }

        void add(KeyValue kv) {
            if (kv == null) {
                return;
            }
            pairs.add(kv);
        }

        String getQsId() {
            return getValue("QsID");
        }

        /**
         * Keys match case-sensitively, so this reads "Tab" while TabJump reads "tab".
         */
        String getTab() {
            return getValue("Tab");
        }

        String getUrl() {
            return getValue("url");
        }

        String getWebId() {
            return getValue("webid");
        }
    }
}
