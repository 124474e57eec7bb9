/*
 * Splash screen. initPage asks for storage, phone-state and fine-location permissions, and denial
 * of any of them closes it. When all are granted, it initializes HomeModuleMgr and runs
 * handleLaunch. handleLaunch replaces ScDataStore data with the launching intent. It then either
 * opens MainActi at once when AppContextUtil.isEnabled() is true, or sets up stats, clears
 * ClientCache and waits until minSplashMillis have passed since startTime before forwarding the
 * intent's extras and data to MainActi.
 */
package com.evtanix.plat.kaihu.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.evtanix.permission.requester.Permission;
import com.evtanix.permission.requester.PermissionRequester;
import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.permission.requester.PermissionScene;
import com.evtanix.permission.requester.checker.BranchChecker;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.support.HomeModuleMgr;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.ThreadUtil;

import java.util.Map;

public class StartActivity extends BaseAbsActivity {
    private static long minSplashMillis = 3000;
    private long startTime;
    /**
     * Maps a channel key to a drawable; the constructor adds the only entry.
     */
    private Map<String, Integer> channelIcons = new ArrayMap<>();

    public StartActivity() {
        channelIcons.put("hicloud", R.drawable.kaihu_first_hw);
    }

    void handleLaunch() {
        // Old data is cleared before the current intent's data is saved, so nothing from an
        // earlier launch remains.
        ScDataStore.clearScData(this);
        ScDataStore.saveScData(this, getIntent());
        if (AppContextUtil.isEnabled()) {
            startPage(MainActi.class);
            finish();
        } else {
            initServices();
        }
    }

    /**
     * Extras and the data URI from the launching intent are copied so MainActi receives the same
     * parameters.
     */
    void goMainActivity() {
        Intent it = new Intent();
        if (getExtrasParam() != null) {
            it.putExtras(getExtrasParam());
        }
        if (getDataUriParam() != null) {
            it.setData(getDataUriParam());
        }

        KaiHuLogger.debug(tag, "go MainActi");
        it.setClass(this, MainActi.class);
        startIntent(it);
        finish();
    }

    /**
     * Waits out the rest of the minimum splash time. For example, 1200 ms elapsed posts
     * goMainActivity after 1800 ms; exactly 3000 ms is not greater than the minimum, so it posts
     * with a delay of 0.
     */
    private void waitAndEnter() {
        long endTime = System.currentTimeMillis();
        long timeElapse = endTime - startTime;
        if (timeElapse > minSplashMillis) {
            goMainActivity();
        } else {
            ThreadUtil.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    goMainActivity();
                }
            }, minSplashMillis - timeElapse);
        }
    }

    private void initServices() {
        StatUtil.initSdk(this);
        ClientCache.clear(this);
        Log.e(tag, "api level " + Build.VERSION.SDK_INT);

        waitAndEnter();
    }

    @Override
    public void initPage(Bundle savedInstanceState) {
        // An existing instance brought to the front closes at once instead of running the launch
        // flow again.
        if ((getCurrentFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            KaiHuLogger.info(tag, "Limit restartActivity");
            finish();
            return;
        }

        // The start time is taken before the permission prompt, so time spent in the prompt counts
        // toward the minimum splash time.
        startTime = System.currentTimeMillis();
        setContentView(R.layout.kaihu_page_start);

        // 申请一个默认权限的实例
        Permission defaultPermission = Permission.of(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .setDescriptionText(PermissionUtils.getStoragePhoneLocationTip(this))
                .setTitleText(PermissionUtils.getStorageTips(this))
                .build();
        // 调起系统的权限申请
        PermissionRequester.with(this)
                .setPermission(defaultPermission)
                .setChecker(BranchChecker.of(this,
                        PermissionScene.create("default"),
                        PermissionScene.create("default"),
                        PermissionScene.create("default")))
                .request(new PermissionResultListener() {
                    @Override
                    public void onResult(@NonNull PermissionResult permissionResult) {
                        // Only a full grant continues; any denied permission closes the splash.
                        if (permissionResult.isAllGranted()) {
                            HomeModuleMgr.getInstance().init(StartActivity.this, null);
                            handleLaunch();
                        } else {
                            finish();
                        }

                    }
                });
    }

    /**
     * The empty body ignores Back while the splash is showing.
     */
    @Override
    public void onBackPressed() {
    }
}
