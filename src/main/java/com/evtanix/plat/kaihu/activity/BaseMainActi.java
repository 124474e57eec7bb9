/*
 * Base for the main page: on setup it logs every intent extra, and on each resume it clears cached
 * client info. It gives subclasses helpers that either clear the stored user, broker and request
 * state or save the user id and name passed in the intent.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.storage.ClientInfoCache;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.Set;

public class BaseMainActi extends BaseActivity {
    /**
     * Public constants for the main page's tab view ids.
     */
    public static final int tabWellChosenId = R.id.main_tab_well_chosen;// 精选配置
    public static final int tabOpenAccountId = R.id.main_tab_open_account;// 开户
    public static final int tabWtQsId = R.id.main_tab_wt_qs;
    public static final int tabAccountId = R.id.main_tab_account;// 帐户

    /**
     * Each extra is read inside its own try, so a value that fails to read is logged by its
     * message and the remaining extras are still printed.
     */
    private void printIntentExtras() {
        Bundle bundle = getExtrasParam();
        if (bundle != null) {
            Set<String> set = bundle.keySet();
            for (String key : set) {
                try {
                    Object object = bundle.get(key);
                    KaiHuLogger.debug(tag, "intentData:" + key + "=" + object);
                } catch (Exception e) {
                    KaiHuLogger.debug(tag, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);
        // Runs after super, so the page content is built before the extras are logged.
        printIntentExtras();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the cached client info is gone whenever the main page shows
        // again.
        ClientInfoCache.clearClientInfo(this);
    }

    /**
     * 清除用户数据
     */
    protected void clearUserData() {
        // Empties the shared lists and cancels all network requests. It stores empty strings for
        // the route list, user id and username rather than removing them, and clears the client
        // and broker caches.
        KaihuManager.getInstance().clearLists();
        NetworkManager.getInstance(this).cancelAll();
        KaihuPrefs.setNextClsList(this, "");
        KaihuPrefs.setUserId(this, "");
        KaihuPrefs.setUsername(this, "");
        ClientCache.clear(this);
        QsMgr.clearQs(this);
    }

    /**
     * 保存userId、userName
     */
    protected void saveUserInfo(Intent intent) {
        // An empty or missing value leaves the stored one untouched, so an intent without userid
        // keeps the previous user id; both values are logged either way.
        String userId = getStringExtraSafe(intent, "userid");
        if (!TextUtils.isEmpty(userId)) {
            KaihuPrefs.setUserId(this, userId);
        }
        String username = getStringExtraSafe(intent, "username");
        if (!TextUtils.isEmpty(username)) {
            KaihuPrefs.setUsername(this, username);
        }
        KaiHuLogger.debug(tag, "hostUserId " + userId);
        KaiHuLogger.debug(tag, "hostUserName " + username);
    }
}
