/*
 * Parses a jump request from an Intent's extras or from a protocol string into a key-value list,
 * then picks a concrete Jump subclass from its action and webid. Both entry points share
 * createJump, which returns null when there is no list or no known target. Some subclasses read
 * their own fields from the list through parse. Callers then run execute with a listener, and a
 * subclass may use payload there in place of a lookup.
 */
package com.evtanix.plat.kaihu.sdk.jump;

import android.content.Intent;
import android.os.Bundle;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

// 插件的页面跳转
public abstract class Jump implements JumpAction {
    public static Jump parseIntent(Intent intent) {
        KeyValueList kvList = KeyValueList.fromIntent(intent);
        return createJump(kvList);
    }

    /**
     * Matching is by exact, case-sensitive string. Under action ymtz the webid picks the target,
     * and under jumpThs the whole list goes to HostPageJump. An unknown action, or a ymtz webid
     * not listed below, falls through to null.
     */
    private static Jump createJump(KeyValueList kvList) {
        if (kvList == null) return null;
        final String action = kvList.getAction();
        if ("ymtz".equals(action)) {
            final String webId = kvList.getWebId();
            if ("PageQsDetail".equals(webId)) {
                QsDetailJump qsDetailJump = new QsDetailJump();
                qsDetailJump.parse(kvList);
                return qsDetailJump;
            }
            // The four tab ids differ only in which radio button resource id the TabJump carries.
            if ("TabHandPick".equals(webId)) {
                TabJump tabJump = new TabJump();
                tabJump.setResId(R.id.rb_handpick);
                return tabJump;
            }
            if ("TabKaihu".equals(webId)) {
                TabJump tabJump = new TabJump();
                tabJump.setResId(R.id.rb_kaihu);
                return tabJump;
            }
            if ("TabService".equals(webId)) {
                TabJump tabJump = new TabJump();
                tabJump.setResId(R.id.rb_service);
                return tabJump;
            }
            if ("TabAccount".equals(webId)) {
                TabJump tabJump = new TabJump();
                tabJump.setResId(R.id.rb_account);
                return tabJump;
            }
            // Protocol strings that are bare URLs are rewritten with this webid, so they arrive
            // here and become a WebJump reading the url key.
            if ("2804".equals(webId)) {
                WebJump jump = new WebJump();
                jump.parse(kvList);
                return jump;
            }
            if ("PagePhoneVerification".equals(webId)) {
                VerifyJump jump = new VerifyJump();
                jump.parse(kvList);
                return jump;
            }
            if ("PageKaihuProgress".equals(webId)) {
                return new ProgressJump();
            }
            if ("PageKaihuAward".equals(webId)) {
                return new AwardJump();
            }
            // The outcome depends on FeatureFlags at parse time: enabled gives ListJump, otherwise
            // the same TabJump that TabKaihu builds.
            if ("PageKaihuList".equals(webId)) {
                // 开户列表页
                if (FeatureFlags.isEnabled()) {
                    return new ListJump();
                }
                else { // 默认跳到开户Tab
                    TabJump tabJump = new TabJump();
                    tabJump.setResId(R.id.rb_kaihu);
                    return tabJump;
                }
            }
        } else if ("jumpThs".equals(action)) {
            return HostPageJump.create(kvList);
        }
        return null;
    }

    public static Jump parseJumpProtocol(String jumpProtocol) {
        KeyValueList kvList = KeyValueList.fromJumpProtocol(jumpProtocol);
        return createJump(kvList);
    }

    /**
     * Optional object set before execute; QsDetailJump and VerifyJump use it when it is a Qs
     * instead of looking one up by id.
     */
    protected Object payload;

    protected static class KeyValue {
        static KeyValue parse(String kvStr) {
            Logger.debug("KeyValue", "parseKvStr:" + kvStr);
            if (kvStr == null || kvStr.length() == 0 || !kvStr.contains("=")) return null;
            int index = kvStr.indexOf('=');
            KeyValue item = new KeyValue();
            item.key = kvStr.substring(0, index);
            item.value = kvStr.substring(index + 1);
            return item;
        }

        public String key;
        public String value;

        KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        KeyValue() {

        }
    }

    /**
     * Ordered list of pairs rather than a map: duplicate keys are all kept and get returns the
     * first.
     */
    protected static class KeyValueList {
        public KeyValueList(int capacity) {
            items = new ArrayList<>(capacity);
        }

        /**
         * Returns null when there are no extras. Only String-valued extras are kept, so numeric or
         * boolean extras never take part in routing.
         */
        static KeyValueList fromIntent(Intent intent) {
            Bundle extras = AppUtils.getSafeExtras(intent);
            if (extras == null) return null;
            final KeyValueList kvList = new KeyValueList(extras.size());
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object value = AppUtils.getBundleObject(extras, key);
                if (!(value instanceof String)) continue;
                String strValue = AppUtils.getBundleString(extras, key);
                kvList.add(new KeyValue(key, strValue));
            }
            return kvList;
        }

        /**
         * Null or empty input yields null. A string starting with http is kept whole as a URL even
         * if it contains ^ or &. Otherwise ^ is tried before &, so
         * "action=ymtz^webid=2804^url=a&b" splits only at ^ and url keeps the value a&b. A string
         * with neither separator is also treated as a URL.
         */
        static KeyValueList fromJumpProtocol(String jumpPro) {
            Logger.debug("KeyValueList", "parseJumpPro:" + jumpPro);
            if (jumpPro == null || jumpPro.length() == 0) return null;

            // 以http开头或不含分隔符时，整体作为网页地址处理
            String[] items = null;
            if (jumpPro.startsWith("http")) {
                items = new String[]{"action=" + "ymtz", "webid=" + "2804", "url=" + jumpPro};
            } else if (jumpPro.contains("^")) {
                items = jumpPro.split("\\^");
            } else if (jumpPro.contains("&")) {
                items = jumpPro.split("&");
            } else {
                items = new String[]{"action=" + "ymtz", "webid=" + "2804", "url=" + jumpPro};
            }

            // A string made only of separators, such as "^^", splits into an empty array and
            // yields null.
            if (items == null || items.length == 0) return null;

            KeyValueList kvList = new KeyValueList(items.length);
            // Pieces without '=' are skipped, so the list can end up empty yet non-null;
            // createJump then finds no action and returns null.
            for (String item : items) {
                KeyValue kv = KeyValue.parse(item);
                kvList.add(kv);
            }
            return kvList;
        }

        List<KeyValue> items;

        void add(KeyValue item) {
            if (item == null) return;
            items.add(item);
        }

        String getAction() {
            return get("action");
        }

        String getWebId() {
            return get("webid");
        }

        String getQsId() {
            return get("QsID");
        }

        String getUrl() {
            return get("url");
        }

        /**
         * Reads "Tab" with a capital T, unlike the lowercase "tab" that HostPageJump reads.
         */
        String getTab() {
            return get("Tab");
        }

        /**
         * Linear scan returning the first match's value, or null when absent. The key must not be
         * null, since equals is called on it.
         */
        String get(String key) {
            for (KeyValue item : items) {
                if (key.equals(item.key)) {
                    return item.value;
                }
            }
            return null;
        }
    }
}
