/*
 * Opens a page in another app through a URI-scheme intent. buildPageIntent confirms that the
 * target package from ScSessionStore is installed. It then builds a URI with the stored flavor as
 * scheme, a gotopage command, the page id and each parameter as encoded path segments. startPage
 * sends it only if an activity resolves, logs an event and closes every BaseActivity screen. A
 * missing package leads to the not-installed handling unless in plugin mode.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.common.ScSessionStore;
import com.evtanix.plat.kaihu.jump.ThsJump;
import com.evtanix.plat.kaihu.stat.StatsReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PageJumper {
    public static void gotoPage(Context context, ThsJump jump) {
        // Copies the jump's params so later changes stay off the jump's own map.
        Map<String, String> params = new HashMap();
        params.putAll(jump.getParams());
        startPage(context, jump.getPageId(), params);
    }

    public static void startPage(Context currentContext, String pageId, Map<String, String> params) {

        try {
            Intent intent = buildPageIntent(currentContext, pageId, params);
            // When nothing resolves the intent, nothing is started and no error is shown.
            if (intent.resolveActivity(currentContext.getPackageManager()) != null) {
                IntentUtil.startIntent(currentContext, intent);
                StatsReporter.logEvent(currentContext,"kh_btn_goto_ths");
                BaseActivity.exitAll(currentContext);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (!PluginUtils.isPluginMode()) {
                AppUtils.handleAppNotInstalled(currentContext, ScSessionStore.getPackageName(currentContext));
            }
        }
    }

    public static Intent buildPageIntent(Context context, String pageId, Map<String, String> params) throws PackageManager.NameNotFoundException {
        String pkgName = ScSessionStore.getPackageName(context);
        PackageManager manager = context.getPackageManager();
        // Called only for its NameNotFoundException, which signals that the target app is missing.
        manager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        Intent intent = new Intent();
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ScSessionStore.getFlavor(context))
                .appendEncodedPath("/command//=gotopage")
                .appendEncodedPath("/&pageid//=" + pageId);

        // Skips null or empty keys and appends values unencoded, so key a with value b adds
        // "&a//=b" and a null value adds the text null. HashMap iteration decides segment order.
        if (params != null && !params.isEmpty()) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    uriBuilder.appendEncodedPath("/&" + key + "//=" + value);
                }
            }
        }
        Uri uri = uriBuilder.build();
        intent.setPackage(pkgName);
        intent.setData(uri);
        return intent;
    }
}
