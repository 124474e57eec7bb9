/*
 * Opens a page inside another app whose package name comes from ScDataStore. buildPageIntent
 * confirms that the package is installed, then builds a Uri with the app flavor as scheme and path
 * pieces for the gotopage command, the page id and each extra parameter, and targets the Intent at
 * that package. jumpToPage starts the Intent when something resolves it, then calls
 * BaseActivity.exitAll. When the package is missing, it opens the app market unless
 * AppContextUtil.isEnabled is true.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.jump.TabJump;
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

import java.util.HashMap;
import java.util.Map;

public class PageJumpUtils {

    public static Intent buildPageIntent(Context context, String pageId,
                                         Map<String, String> otherParamMap) throws PackageManager.NameNotFoundException {
        String pkgName = ScDataStore.getPackageName(context);
        // throws NameNotFoundException when the target app is not installed
        PrivacyProxy.getPackageInfo(context.getPackageManager(),
                pkgName, PackageManager.GET_ACTIVITIES);
        Intent intent = new Intent();
        // appendEncodedPath adds each piece as already encoded, so pageId, keys and values go into
        // the Uri without escaping.
        Uri.Builder builder = new Uri.Builder().scheme(ScDataStore.getAppFlavor(context))
                .appendEncodedPath("/command//=gotopage")
                .appendEncodedPath("/&pageid//=" + pageId);
        if (otherParamMap != null && !otherParamMap.isEmpty()) {
            for (Map.Entry<String, String> entry : otherParamMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null or empty key are skipped; a null value is written as the
                // text null.
                if (!TextUtils.isEmpty(key)) {
                    builder.appendEncodedPath("/&" + key + "//=" + value);
                }
            }
        }

        Uri uri = builder.build();
        // setPackage limits resolution to the target app, so no other app can receive the page
        // Uri.
        intent.setPackage(pkgName);
        intent.setData(uri);
        return intent;
    }

    public static void jumpToPage(Context context, TabJump webData) {
        Map<String, String> pageParamMap = new HashMap<>();
        pageParamMap.putAll(webData.getParams());
        jumpToPage(context, webData.getPageId(), pageParamMap);
    }

    public static void jumpToPage(Context context, String pageId, Map<String, String> otherParamMap) {
        try {
            Intent intent = buildPageIntent(context, pageId, otherParamMap);
            // When no activity resolves the Intent, nothing is started and exitAll is not called.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                IntentUtils.startIntent(context, intent);
                BaseActivity.exitAll(context);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            if (!AppContextUtil.isEnabled()) {
                CommonUtil.openAppMarket(context, ScDataStore.getPackageName(context));
            }
        }
    }
}
