/*
 * Turns a parsed "jumpThs" key-value list into a host page target. The constructor maps the webid
 * and tab keys to a page id and copies every other key into extras. execute then hands the object
 * to PageNavigator and reports success.
 */
package com.evtanix.plat.kaihu.sdk.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.util.PageNavigator;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面跳转参数
 */

public class HostPageJump extends Jump {
    private String pageId;
    private Map<String, String> extras;

    public HostPageJump(KeyValueList kvList) {
        String subPage = kvList.get("tab"); // 子页面id
        pageId = kvList.getWebId(); // 当前的页面id
        // Only the trade, home and web ids are rewritten; any other webid, including null, passes
        // through unchanged. Example: webid=trade with tab=mn_stock gives pageId 2697, while trade
        // with no tab gives 2602.
        if ("trade".equals(pageId)) {
            // 交易 tab=a_stock a股交易页
            // 交易 tab=mn_stock 模拟交易页
            // 交易 tab=gm_stock 港美股交易页
            if ("a_stock".equals(subPage)) pageId = "2635";
            else if ("mn_stock".equals(subPage)) pageId = "2697";
            else if ("gm_stock".equals(subPage)) pageId = "2616";
            else pageId = "2602";
        } else if ("home".equals(pageId)) {
            // 跳 主页 tab=home 主页
            pageId = "2790";
        } else if ("web".equals(pageId)) {
            // 跳 Browser Page
            pageId = "2804";
        }
        // Routing keys are left out, so extras holds only the rest. Keys compare case-sensitively,
        // so a "Tab" key is still copied, and a later duplicate key overwrites an earlier one.
        extras = new HashMap<>();
        for (KeyValue kv : kvList.items) {
            String key = kv.key;
            if ("action".equals(key) || "webid".equals(key) || "tab".equals(key)) {
                continue;
            }
            extras.put(kv.key, kv.value);
        }
    }

    /**
     * A null list gives null, the same no-jump result that createJump returns for unmatched input.
     */
    public static Jump create(KeyValueList kvList) {
        if (kvList == null) return null;
        return new HostPageJump(kvList);
    }

    @Override
    public void execute(Context context, JumpListener listener) {
        // Success is reported right after navigation is requested, without checking anything from
        // the navigator.
        PageNavigator.gotoPage(context, this);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getPageId() {
        return pageId;
    }
}
