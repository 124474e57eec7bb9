/*
 * Opens pages of another installed client app. buildPageIntent targets that app's package with a
 * URI made from the configured scheme, a gotopage command, the page id and extra parameters.
 * gotoPageWithParams starts that intent only when an activity resolves it, then records a tracking
 * event and notifies BaseActivity. If building throws NameNotFoundException, it may send the user
 * to the app market instead.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.activity.BaseActivity;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.config.ScConfigHelper;
import com.evtanix.plat.kaihu.sdk.jump.ThsJump;
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageNavigator {
    public static Intent buildPageIntent(Context context, String thsPageId, Map<String, String> otherParamMap)
            throws PackageManager.NameNotFoundException {
        String thsPackageName = ScConfigHelper.getPackageName(context);
        PackageManager packageManager = context.getPackageManager();
        // The returned package info is not kept; the call matters only for what it may throw.
        PrivacyProxy.getPackageInfo(packageManager, thsPackageName, 1);
        Intent intent = new Intent();
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ScConfigHelper.getAppFlavor(context))
                .appendEncodedPath("/command//=gotopage")
                .appendEncodedPath("/&pageid//=" + thsPageId);
        // Each entry adds the segment "/&key//=value" verbatim, without encoding. Empty keys are
        // skipped, and a null value becomes the text "null".
        if (otherParamMap != null && !otherParamMap.isEmpty()) {
            Iterator iterator = otherParamMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    uriBuilder.appendEncodedPath("/&" + key + "//=" + value);
                }
            }
        }
        Uri uri = uriBuilder.build();
        intent.setPackage(thsPackageName);
        intent.setData(uri);
        return intent;
    }

    /**
     * 跳转客户端指定页面
     *
     * @param context
     * @param thsPageJumpData
     */
    public static void gotoPage(Context context, ThsJump thsPageJumpData) {

        // Extras are copied into a fresh HashMap, so the jump object's map is never passed on or
        // changed.
        Map<String, String> mapParams = new HashMap<>();
        mapParams.putAll(thsPageJumpData.getExtras());
        gotoPageWithParams(context, thsPageJumpData.getPageId(), mapParams);
    }


    public static void gotoPageWithParams(Context context, String pageId, Map<String, String> otherParamMap) {
        Intent intent;
        try {
            intent = PageNavigator.buildPageIntent(context, pageId, otherParamMap);
            // If no activity resolves the intent, nothing is started, tracked or reported.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                IntentUtil.startIntent(context, intent);
                EventTracker.trackEventSimple(context, "kh_btn_goto_ths");
                BaseActivity.onJumpStart(context);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The market is opened for the target package only when FeatureFlags.isEnabled()
            // returns false.
            if (!FeatureFlags.isEnabled()) {
                AppUtils.openMarket(context, ScConfigHelper.getPackageName(context));
            }
        }
    }
}
