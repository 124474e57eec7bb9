/*
 * Launch fragment run at plugin start. initContent records the start time, marks the main activity
 * as skipped and starts the upgrade check. Without a valid dex file, or when no upgrade prompt
 * follows, control passes to scheduleCheck, which waits until retryDelay has passed since the
 * start and then runs checkUpdate. checkUpdate queries the broker with the stored session through
 * UpdateResultHandler, or, when there is no session, calls deliverResult directly. deliverResult
 * resolves a Jump from the launch intent and performs it; LaunchCallback then finishes the
 * activity or falls back to the main fragment.
 */
package com.evtanix.plat.kaihu.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseAbsActivity;
import com.evtanix.plat.kaihu.alarm.AlarmReceiver;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.common.ScSessionStore;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.jump.JumpCallback;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.manager.UpdateManager;
import com.evtanix.plat.kaihu.util.MainHandler;
import com.evtanix.plat.kaihu.util.TaskRunner;
import com.ryg.dynamicload.DLBasePluginFragmentActivity;

// UpgradeActivity - launch fragment that checks for upgrades, then resolves and performs the launch jump
public class UpgradeActivity extends BaseFragment3 {
    /**
     * Wall-clock start time set in initContent; scheduleCheck measures elapsed time from it.
     */
    private long startTime = 0;
    /**
     * Minimum time in milliseconds after the start before checkUpdate may run; it is static, so
     * all instances share it.
     */
    private static long retryDelay = 1000;

    // Schedule update check after delay
    final void scheduleCheck() {
        long elapsed = System.currentTimeMillis() - startTime;
        // With retryDelay at 1000 and 300 ms elapsed, the check is posted to run in 700 ms; at
        // 1000 ms or more it runs at once.
        if (elapsed >= retryDelay) {
            checkUpdate();
        } else {
            MainHandler.runDelayed(new CheckUpdateRunnable(this), retryDelay - elapsed);
        }
    }

    // 检查升级
    final void checkUpdate() {
        // Does nothing when the host is destroyed or finishing, so a delayed post that arrives
        // late has no effect.
        if (!((BaseAbsActivity)getBaseActivity()).isDestroyed() && !((BasePluginActivity)getBaseActivity()).isFinishing()) {
            TaskRunner.execute(new InitDownloaderRunnable(this));
            KaihuManager.getInstance().initWhitelist();
            refreshOutIpIfStale();
            ScSessionStore.ScData sessionData = ScSessionStore.getSession(appContext);
            if(sessionData != null){
                ScSessionStore.ScQsData scQsData = sessionData.getQsData();
                if(scQsData != null){
                    // The query's return value goes to showProgressDialog; the result later
                    // reaches deliverResult through UpdateResultHandler, and the return skips the
                    // direct call below.
                    showProgressDialog(SessionManager.getInstance(appContext).queryBroker(new UpdateResultHandler(this, appContext), scQsData));
                    return;
                }
            }
            // With no stored session or no qs data, the jump goes ahead with a null extra.
            deliverResult(null);
        }
    }

    private void startUpdateCheck() {
        // The server is asked for an upgrade only when a valid dex file exists; otherwise the
        // launch goes on after the delay.
        if (UpdateManager.hasValidDexFile()) {
            showProgressDialog(SessionManager.getInstance(appContext).checkUpgrade(new UpgradeCheckHandler(this, appContext)));
        } else {
            scheduleCheck();
        }
    }

    // Refresh outIp if older than 3 minutes
    private void refreshOutIpIfStale() {
        long lastFetchTime = AppPrefs.getLong(KaihuApp.getContext(), "out_ip_time", 0L);
        // A missing timestamp reads as 0, so it counts as stale and triggers a fetch.
        if (System.currentTimeMillis() - lastFetchTime > 180000L) {
            KaihuManager.getInstance().fetchOutIp();
        }
    }

    final void showMainFragment() {
        if (!((BaseAbsActivity)getBaseActivity()).isDestroyed() && !((BasePluginActivity)getBaseActivity()).isFinishing()) {
            WellChosenFragment fragment = new WellChosenFragment();
            fragment.setBaseActivity(getBaseActivity());
            FragmentManager fm = ((DLBasePluginFragmentActivity)getBaseActivity()).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frag_container, fragment, "wf");
            // commitAllowingStateLoss lets the swap go through even when a late callback arrives
            // after the activity saved its state, though the change may then be lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    public Intent getLaunchIntent() {
        return ((DLBasePluginFragmentActivity)getBaseActivity()).getIntent();
    }

    // 解析跳转action
    protected Jump resolveLaunchUri() {
        Uri uri = getLaunchIntent().getData();
        String uriString;
        Jump jump = null;
        // Uses the scheme-specific part, so the scheme itself is dropped; a missing URI or an
        // empty part leaves jump null.
        if (uri != null && !TextUtils.isEmpty(uriString = uri.getSchemeSpecificPart())) {
            // E.g. "//page" becomes "page".
            String jumpUri = uriString.startsWith("//") ? uriString.substring(2) : uriString;
            jump = Jump.fromUrl(jumpUri);
        }
        // When the URI yields no jump, the jump is read from the intent itself.
        if (jump == null) {
            jump = Jump.fromIntent(getLaunchIntent());
        }
        return jump;
    }

    // 跳转到目标页面
    void deliverResult(Object data) {
        if (!((BaseAbsActivity)getBaseActivity()).isDestroyed() && !((BasePluginActivity)getBaseActivity()).isFinishing()) {
            Jump jump = resolveLaunchUri();
            JumpCallback callback = new LaunchCallback(this);
            // With no jump, the failure path runs directly and shows the main fragment.
            if (jump != null) {
                jump.setExtra(data);
                jump.perform(appContext, callback);
            } else {
                callback.onFailure();
            }
        }
    }

    // 关闭弹框
    void dismissDialog(ProgressDialog dialog) {
        // Ignores a null or hidden dialog, and skips dismissing while the host is destroyed or
        // finishing.
        if (dialog != null && dialog.isShowing() && !((BaseAbsActivity)getBaseActivity()).isDestroyed() && !((BasePluginActivity)getBaseActivity()).isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
        // The start time is kept for scheduleCheck and also saved to prefs as plugin_start_time.
        startTime = System.currentTimeMillis();
        AppPrefs.putLong(appContext, "plugin_start_time", startTime);
        // The flag stays true unless LaunchCallback.onFailure clears it.
        AppPrefs.setMainActivitySkipped(appContext, true);
        addContentView(View.inflate(appContext, R.layout.activity_upgrade, null));
        // 8 is View.GONE.
        setBottomVisibility(8);
        UpdateManager.loadUpdateState(appContext);
        PluginServiceBridge.reportThsAccount(appContext);
        AlarmReceiver.cancelDailyAlarm(appContext);
        // Runs last, after startTime is set, because its fallback path measures elapsed time from
        // startTime.
        startUpdateCheck();
    }
}
