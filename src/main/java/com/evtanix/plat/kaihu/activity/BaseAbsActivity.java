/*
 * Base activity for the app's pages that ties each page to shared services. onCreate starts the
 * logger, reports to KaihuApp, pushes the page onto ActivityStackManager and then calls the
 * subclass's initPage. onDestroy undoes this: it removes the page, unregisters the home receiver
 * and cancels network tasks recorded with addTask. The resumed flag, set in onResume and cleared
 * in onPause, gates the home-key receiver. Many other methods forward Intent reads and page starts
 * to CommonUtil and IntentUtils, and exitApp tears down the app-wide modules.
 */
package com.evtanix.plat.kaihu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.database.HistoryDbManager;
import com.evtanix.plat.kaihu.sdkbridge.KaiHuBridgeMgr;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.support.DataStatistics;
import com.evtanix.plat.kaihu.support.HomeModuleMgr;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.LocationMgr;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.UserSettings;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.ExecutorUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.util.crash.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdk.thirdparty.core.common.internal.cache.ThirdPartyCache;

/**
 * 界面Activity的基类
 */
@SuppressLint("Registered")
public abstract class BaseAbsActivity extends BasePluginActivity implements View.OnClickListener {
    private static final int[] ON_CLICK_ATTRS = {android.R.attr.onClick};
    /**
     * Set to the simple class name in onCreate and used as the log tag; it is null before that.
     */
    protected String tag;
    /**
     * True only between onResume and onPause, so home-key broadcasts are ignored while the page is
     * not in front.
     */
    protected boolean resumed = false;

    /**
     * Activity Stack Manager
     */
    protected ActivityStackManager pageCollector;
    /**
     * 待停止的异步任务的id集合
     */
    private List<Integer> taskIds;

    /**
     * Tracks destruction for isDestroyed on API levels below 17, where the platform method is not
     * available.
     */
    private boolean destroyed;
    /**
     * Non-null while a receiver is registered. registerHomeReceiver and unregisterHomeReceiver
     * check it so they neither register twice nor unregister a receiver that was never registered.
     */
    private BroadcastReceiver homeReceiver = null;

    /**
     * 退出应用时按顺序释放各模块对象
     *
     * @param context context
     */
    protected static void exitApp(Context context) {
        if (AppContextUtil.isEnabled()) {
            // A call within 150 ms of the stored plugin start time only shows a toast. For
            // example, start 1000 and now 1100 give 100 ms, which is under 150. The releases below
            // still go ahead.
            long startTime = KaihuPrefs.getLong(context, "plugin_start_time", 0L);
            long now = System.currentTimeMillis();
            if (now - startTime < 150) {
                ToastUtil.showText(context, "操作频率过快，请稍后再试");
            }
        }

        // Runs on every call, whether or not the toast appeared, and releases each module in this
        // order.
        ActivityStackManager.release();
        NetworkManager.release();
        KaihuManager.release();
        HistoryDbManager.release();
        UserSettings.releaseInstance();
        ThirdPartyCache.release();
        LocationMgr.reset();
        ImageLoader.recycle(context);
        ExecutorUtils.shutdownExecutor();
        KaiHuLogger.release();
        CrashHandler.uninstall();
        ScDataStore.clearScData(context);
        HomeModuleMgr.reset();
        DataStatistics.releaseInstance();
        KaiHuBridgeMgr.getInstance().destroy();
        if (KaihuPrefs.isExitWithKillProcess(context, false)) {
            // The flag is reset before killing because nothing after killProcess is expected to
            // run. The next exit then ends normally unless the flag is set again.
            KaihuPrefs.setExitWithKillProcess(context, false);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }



    /**
     * 获取home广播接收者
     *
     * @return 接收者
     */
    private BroadcastReceiver createHomeReceiver() {
        // Built lazily and kept in homeReceiver, which unregisterHomeReceiver later uses.
        if (homeReceiver == null) {
            homeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = getIntentAction(intent);
                    if (resumed && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                        String reason = getStringExtraSafe(intent, "reason");
                        KaiHuLogger.debug(tag, "onReceive ACTION_CLOSE_SYSTEM_DIALOGS reason " + reason);
                        // Only a CLOSE_SYSTEM_DIALOGS broadcast with reason "homekey" counts as
                        // the Home key; other reasons are logged and ignored.
                        if ("homekey".equals(reason)) {
                            onHomeKey();
                        }
                    }
                }
            };
        }
        return homeReceiver;
    }

    public void addTask(int taskId) {
        if (taskIds == null) {
            taskIds = new ArrayList<>();
        }
        // A duplicate id is kept only once, so releaseTasks cancels each id a single time.
        if (!taskIds.contains(taskId)) {
            taskIds.add(taskId);
        }
    }

    protected int getIntExtraSafe(Intent intent, String name, int defaultValue) {
        return CommonUtil.getIntExtraSafe(intent, name, defaultValue);
    }

    protected int getIntParam(String name, int defaultValue) {
        return getIntExtraSafe(getIntent(), name, defaultValue);
    }

    protected String getIntentAction(Intent intent) {
        return CommonUtil.getIntentAction(intent);
    }

    protected String getStringExtraSafe(Intent intent, String name) {
        return CommonUtil.getIntentStringExtra(intent, name);
    }

    public void startPage(Class<?> target) {
        // Passes zero for both animations. The chain ends in startIntentForResult with request
        // code -1.
        startPageWithAnim(target, 0, 0);
    }

    protected void startPageWithAnim(Class<?> target, int anim, int animOut) {
        if (target != null) {
            Intent intent = new Intent(this, target);
            startIntentWithAnim(intent, anim, animOut);
        } else {
            // A null target shows the not-found toast instead of throwing.
            showToastRes(R.string.kaihu_not_find_page);
        }
    }

    public void startIntent(Intent intent) {
        startIntentWithAnim(intent, 0, 0);
    }

    protected void startIntentWithAnim(Intent intent, int anim, int animOut) {
        // -1 is passed as the request code; in Android a negative request code asks for no result.
        startIntentForResult(intent, anim, animOut, -1);
    }

    public void startIntentForResult(Intent intent, int anim, int animOut, int requestCode) {
        IntentUtils.startActivityInternal(this, intent, anim, animOut, requestCode);
    }

    protected void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            im.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideKeyboardIfShown() {
        // getCurrentFocus may return null, and then hideKeyboard does nothing.
        hideKeyboard(getCurrentFocus());
    }

    protected void statEvent(String eventId, String action, Map<String, String> map) {
        StatUtil.onEvent(this, eventId, action, map);
    }

    protected boolean getBooleanExtra(Intent intent, String name, boolean default_) {
        return CommonUtil.getBooleanExtraSafe(intent, name, default_);
    }

    public void showToastRes(int text) {
        showToastText(getString(text));
    }

    public void showToastText(String text) {
        ToastUtil.showText(this, text);
    }

    protected boolean getBooleanParam(String name, boolean default_) {
        return getBooleanExtra(getIntent(), name, default_);
    }

    protected boolean isCollected(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key is written by onSaveInstanceState, so true means this page is being rebuilt
            // from saved state rather than started fresh.
            boolean isCollected = savedInstanceState.getBoolean("is_collected");
            if (isCollected) {
                KaiHuLogger.debug(tag, "isCollected " + isCollected);
                return true;
            }
        }
        return false;
    }

    protected ComponentName getComponent(Intent intent) {
        return CommonUtil.getComponentSafe(intent);
    }

    protected String getStringParam(String name) {
        return getStringExtraSafe(getIntent(), name);
    }

    protected Uri getDataUri(Intent intent) {
        return CommonUtil.getIntentData(intent);
    }

    protected Uri getDataUriParam() {
        return getDataUri(getIntent());
    }

    protected Bundle getExtrasBundle(Intent intent) {
        return CommonUtil.getIntentExtras(intent);
    }

    protected Bundle getExtrasParam() {
        return getExtrasBundle(getIntent());
    }

    public int getCurrentFlags() {
        return getFlags(getIntent());
    }

    public int getFlags(Intent intent) {
        try {
            // A null intent throws here and yields -1.
            return intent.getFlags();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 取消已登记的网络任务
     */
    protected void releaseTasks() {
        // If NetworkManager is already released, nothing is cancelled and the ids stay in the
        // list.
        if (taskIds != null && !NetworkManager.isReleased()) {
            int size = taskIds.size();
            NetworkManager manager = NetworkManager.getInstance(this);
            for (int i = 0; i < size; i++) {
                Integer taskId = taskIds.get(i);
                manager.cancel(taskId);
            }
            // Clearing after cancelling stops a later call from cancelling the same ids again.
            taskIds.clear();
        }
    }

    protected void onHomeKey() {
        // Subclasses can override either hook; by default the Home key only logs.
        onHomeAction();
    }

    @SuppressWarnings("EmptyMethod")
    protected void onHomeAction() {
        Log.d(tag, "onHomeAction");
    }

    public void registerHomeReceiver() {
        if (homeReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(createHomeReceiver(), intentFilter);
        }
    }

    protected void unregisterHomeReceiver() {
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
            // Reset so that registerHomeReceiver can register a fresh receiver later.
            homeReceiver = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations after super.finish remove the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists from API 17. Older devices use the flag set at the start of
        // onDestroy.
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = FileUtils.getDailyLogFile(this);
        UserSettings us = UserSettings.getInstance(this);
        boolean logEnabled = us.isOpenLog();
        // The logger is set up before anything else so that the lifecycle logs below and in
        // initPage are written. UserSettings decides whether logging is on.
        KaiHuLogger.getInstance().init(this, file, logEnabled);

        KaihuApp.onActivityCreate(this);

        // Set before the first debug log so that entries carry the subclass name.
        tag = getClass().getSimpleName();
        KaiHuLogger.debug(tag, "===onCreate===");
        pageCollector = ActivityStackManager.getInstance();
        // The page is on the stack before initPage runs and stays there until onDestroy removes
        // it.
        pageCollector.push(this);

        initPage(savedInstanceState);

    }
    public abstract void initPage(Bundle savedInstanceState);


    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that, on old API levels, isDestroyed already reports true
        // during the rest of teardown.
        destroyed = true;
        super.onDestroy();
        if (pageCollector != null) {
            pageCollector.remove(this);
        }
        unregisterHomeReceiver();
        releaseTasks();
        KaiHuLogger.debug(tag, "===onDestroy===");
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        KaiHuLogger.debug(tag, "===onPause===");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        KaiHuLogger.debug(tag, "===onRestart===");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        KaiHuLogger.debug(tag, "===onResume===");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by isCollected when the page is recreated.
        outState.putBoolean("is_collected", true);
        // 不保存support库的Fragment状态
        outState.remove("android:support:fragments");
    }

    @Override
    public void onStart() {
        super.onStart();
        KaiHuLogger.debug(tag, "===onStart===");
    }

    @Override
    public void onStop() {
        super.onStop();
        KaiHuLogger.debug(tag, "===onStop===");
    }


}
