/*
 * Provides the shared lifecycle base for the SDK's screens. onCreate makes the inflater build
 * fixed subclasses for CheckBox and RadioButton, starts logging and the app context, and pushes
 * the activity onto ActivityMgr; only then does it hand control to the subclass's onInit. Request
 * ids collected by trackTask are cancelled in onDestroy, along with the registered receiver, after
 * the activity leaves ActivityMgr. Intent reads go through AppUtils, and page starts all funnel
 * into IntentUtil.startIntentForResult. The static clearAndExit tears down the SDK singletons and
 * can end the process.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.LayoutInflaterFactory;

import com.evtanix.plat.kaihu.sdk.KaihuNewApp;
import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.base.BasePluginActivity;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.config.ScConfigHelper;
import com.evtanix.plat.kaihu.sdk.database.DbManager;
import com.evtanix.plat.kaihu.sdk.manager.ActivityMgr;
import com.evtanix.plat.kaihu.sdk.manager.HomePageModuleManager;
import com.evtanix.plat.kaihu.sdk.manager.ImageLoader;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.manager.QsRequestManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.filter.FilterChain;
import com.evtanix.plat.kaihu.sdk.stat.EventTracker;
import com.evtanix.plat.kaihu.sdk.state.SessionState;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.ExecutorHolder;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.sdk.util.IntentUtil;
import com.evtanix.plat.kaihu.sdk.util.LogMonitor;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.ToastUtils;
import com.evtanix.plat.kaihu.sdk.crash.CrashHandler;
import com.evtanix.plat.kaihu.sdk.view.FixedCheckBox;
import com.evtanix.plat.kaihu.sdk.view.FixedRadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Concrete screens implement onInit, which onCreate calls last, so tag and activityMgr are already
 * set when subclass setup runs.
 */
@SuppressLint("Registered")
public abstract class BaseAbsActivity extends BasePluginActivity implements View.OnClickListener {

    private static final int[] ATTRS = new int[] { android.R.attr.onClick };
    /**
     * Set in onDestroy before super runs; isDestroyed reads it only below API 17, where the
     * framework method does not exist.
     */
    private boolean destroyed;
    /**
     * unregisterReceiverIfNeeded unregisters it only when non-null and then resets it to null, so
     * a second call does nothing.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Simple name of the concrete subclass, assigned in onCreate before the first log call; it is
     * null until then.
     */
    protected String tag;

    /**
     * Shared ActivityMgr instance assigned in onCreate; onDestroy checks it for null because
     * onCreate may not have reached the assignment.
     */
    protected ActivityMgr activityMgr;

    /**
     * ids of request tasks which are cancelled at
     * <code> onDestroy </code>method
     */
    private List<Integer> taskIds;
    /**
     * True between onResume and onPause, false otherwise.
     */
    protected boolean resumed = false;

    /**
     * remove all managers or data
     * @param context
     */
    protected static void clearAndExit(Context context) {
        // With the feature flag on, an exit within 150 ms of the stored "plugin_start_time" only
        // shows a toast and tears nothing down. Example: start stored at 10000 and now 10100 gives
        // 100 < 150, so the call returns. When nothing is stored the default is 0, so the
        // difference is large and the exit is never blocked.
        if (FeatureFlags.isEnabled()) {
            long currentTime = System.currentTimeMillis();
            long startTime = KaihuPrefs.getLong(context, "plugin_start_time", 0L);
            if (currentTime - startTime < 150) {
                ToastUtils.show(context, "操作频率过快，请稍后再试");
                return;
            }
        }
        // Releases or resets each shared manager, cache, executor and logger in turn; this runs
        // whether or not the process is killed afterwards.
        ActivityMgr.destroy();
        QsRequestManager.releaseInstance();
        QsManager.release();
        DbManager.release();
        SdkConfigFlags.release();
        FilterChain.reset();
        ImageLoader.destroy(context);
        SessionState.reset();
        ExecutorHolder.shutdownExecutor();
        Logger.release();
        LogMonitor.stop();

        // 还原之前设置的默认exception处理方法
        CrashHandler.uninstall();
        ScConfigHelper.clearConfig(context);
        HomePageModuleManager.reset();
        // The process is killed only when the stored flag is set. The flag is written back to
        // false first so the next launch does not inherit it; then killProcess and System.exit end
        // the VM. Otherwise the process stays alive with the managers released.
        boolean exitWithKillProcess = KaihuPrefs.isExitWithKillProcess(context, false);
        if (exitWithKillProcess) {
            KaihuPrefs.setExitWithKillProcess(context, false);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * cancels the tasks registered by trackTask
     */
    protected void cancelTasks() {
        // Does nothing when no task was tracked or when the request manager is already released,
        // for example after clearAndExit. The ids are cleared after cancelling, so a second call
        // is a no-op.
        if (null != taskIds && !QsRequestManager.isReleased()) {
            int size = taskIds.size();
            QsRequestManager requestManager = QsRequestManager.getInstance(this);
            for (int i = 0; i < size; i++) {
                requestManager.cancelTask(taskIds.get(i));
            }
            taskIds.clear();
        }
    }

    /**
     * The extra, component, data and flags getters come in pairs: the form without an intent reads
     * getIntent() and delegates to the form that takes one.
     */
    protected boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        return AppUtils.getSafeBooleanExtra(intent, name, defaultValue);
    }

    protected boolean getBooleanExtra(String name, boolean defaultValue) {
        Intent intent = getIntent();
        return getBooleanExtra(intent, name, defaultValue);
    }

    protected ComponentName getComponent(Intent intent) {
        return AppUtils.getSafeComponent(intent);
    }
    
    protected Uri getUri() {
        return getUri(getIntent());
    }
    
    protected Uri getUri(Intent intent) {
        return AppUtils.getSafeData(intent);
    }
    
    protected Bundle getExtras() {
        return getExtras(getIntent());
    }
    
    protected Bundle getExtras(Intent intent) {
        return AppUtils.getSafeExtras(intent);
    }

    public int getFlags() {
        return getFlags(getIntent());
    }

    /**
     * Returns -1 if reading the flags throws, including for a null intent. Since -1 has every bit
     * set, callers must check for it before testing individual flag bits.
     */
    public int getFlags(Intent intent) {
        int flags = -1;
        try {
            flags = intent.getFlags();
        } catch (Exception e) {
            flags = -1;
        }
        return flags;
    }
    
    protected int getIntExtra(Intent intent, String name, int defaultValue) {
        return AppUtils.getSafeIntExtra(intent, name, defaultValue);
    }
    
    protected int getIntExtra(String name, int defaultValue) {
        Intent intent = getIntent();
        return getIntExtra(intent, name, defaultValue);
    }
    
    protected String getStringExtra(Intent intent, String name) {
        return AppUtils.getSafeStringExtra(intent, name);
    }
    
    protected String getStringExtra(String name) {
        Intent intent = getIntent();
        return getStringExtra(intent, name);
    }
    
    /**
     * Starts with no animations (0, 0) and passes request code -1 through startPageWithAnim to
     * IntentUtil.
     */
    public void startPage(Intent intent) {
        startPageWithAnim(intent, 0, 0);
    }
    
    protected void startPageWithAnim(Intent intent,
            int enterAnim, int exitAnim) {
        startIntentForResult(intent, enterAnim, exitAnim, -1);
    }
    
    public void startPage(Class<?> clas) {
        startPageWithAnim(clas, 0, 0);
    }
    
    /**
     * A null class shows the nativepage_not_found toast instead of starting anything.
     */
    protected void startPageWithAnim(Class<?> clas, int enterAnim, int exitAnim) {
        if (null != clas) {
            Intent intent = new Intent(BaseAbsActivity.this, clas);
            startPageWithAnim(intent, enterAnim, exitAnim);
        } else {
            showToastById(R.string.nativepage_not_found);
        }
    }
    
    public void startIntentForResult(Intent intent,
            int enterAnim, int exitAnim, int requestCode) {
        IntentUtil.startIntentForResult(BaseAbsActivity.this, intent, enterAnim,
                exitAnim, requestCode);
    }

    public void hideKeyboard() {
        View focusView = getCurrentFocus();
        hideKeyboard(focusView);
    }

    /**
     * Does nothing when no view has focus. HIDE_NOT_ALWAYS hides the soft keyboard unless it was
     * shown with SHOW_FORCED.
     */
    protected void hideKeyboard(View focusView) {
        if (null != focusView) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true only when the saved bundle carries "is_collected", which onSaveInstanceState
     * always writes. So true means the activity is being re-created from saved state. On a fresh
     * launch the bundle is null and the result is false.
     */
    protected boolean isCollected(Bundle savedInstanceState) {
        boolean collected = false;
        if (null != savedInstanceState) {
            collected = savedInstanceState.getBoolean("is_collected");
            if (collected) {
                Logger.log(tag, "isCollected " + collected);
            }
        }
        return collected;
    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    public abstract void onInit(Bundle savedInstanceState);

    public void trackEvent(String eventId) {
        EventTracker.trackEvent(this, eventId);
    }

    public void trackEventSimple(String eventId) {
        EventTracker.trackEventSimple(this, eventId);
    }

    public void showToastById(int resid) {
        showToast(getString(resid));
    }

    public void showToast(final String text) {
        ToastUtils.show(this, text);
    }

    protected void unregisterReceiverIfNeeded() {
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
    /**
     * Overriding the pending transition with 0, 0 right after finish removes the close animation
     * for every screen.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    /**
     * On API 17 and above this uses the framework value; below that it uses the destroyed field
     * set in onDestroy.
     */
    @Override
    public boolean isDestroyed() {
        boolean isDestroyed = false;
        if (Build.VERSION.SDK_INT >= 17) {
            isDestroyed = super.isDestroyed();
        } else {
            isDestroyed = destroyed;
        }
        return isDestroyed;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CheckBox和RadioButton替换为修正后的控件
        LayoutInflaterCompat.setFactory(LayoutInflater.from(this), new LayoutInflaterFactory() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Returns FixedCheckBox for "CheckBox" and FixedRadioButton for "RadioButton". Any
                // other tag gets null, so the inflater falls back to its normal creation.
                CompoundButton button = "CheckBox".equals(name) ? new FixedCheckBox(context, attrs) : null;
                return "RadioButton".equals(name) ? new FixedRadioButton(context, attrs) : button;
            }
        });

        // The logger is initialised with today's log file and the account flag before the first
        // Logger.log call below uses it.
        File logFile = FileUtils.getTodayLogFile(BaseAbsActivity.this);
        SdkConfigFlags flags = SdkConfigFlags.getInstance(BaseAbsActivity.this);
        boolean accountEnabled = flags.isAccountEnabled();
        Logger.getInstance().init(BaseAbsActivity.this, logFile, accountEnabled);
        KaihuNewApp.initContext(this);
        tag = getClass().getSimpleName();
        Logger.log(tag, "===onCreate===");
        //将自己加入activy采集队列中
        activityMgr = ActivityMgr.getInstance();
        // Registration happens before onInit, so code in onInit, such as backToMain, already sees
        // this activity in the manager.
        activityMgr.push(BaseAbsActivity.this);

    	onInit(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        // The flag is set before super.onDestroy, so isDestroyed already reports true on old APIs
        // while teardown runs.
        destroyed = true;
        super.onDestroy();
        //将自己从activy采集队列中清除
        if(null != activityMgr) {
        	activityMgr.remove(BaseAbsActivity.this);
        }
        // Cleanup follows removal from the manager: the receiver is unregistered, then the tracked
        // request tasks are cancelled.
        unregisterReceiverIfNeeded();
        cancelTasks();
        Logger.log(tag, "===onDestroy===");
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Reports a page change under the concrete class name each time the screen leaves the
        // foreground.
        EventTracker.onPageChange(this, getClass().getSimpleName());
        Logger.log(tag, "===onPause===");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.log(tag, "===onRestart===");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Closes any open page record before starting a new one named after the concrete class.
        EventTracker.onPageStop(this);
        EventTracker.onPageStart(this, getClass().getSimpleName());

        Logger.log(tag, "===onResume===");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The marker makes isCollected return true on re-creation. Removing
        // "android:support:fragments" stops the support FragmentManager from restoring saved
        // fragments, so they are created fresh.
        outState.putBoolean("is_collected", true);
        outState.remove("android:support:fragments");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(tag, "===onStart===");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(tag, "===onStop===");
    }


    /**
     * Creates the list on first use and ignores ids already present (Integer equality through
     * autoboxing). cancelTasks cancels these ids in onDestroy.
     */
    public void trackTask(int taskId) {
        if (null == taskIds) {
            taskIds = new ArrayList<Integer>();
        }
        if (!taskIds.contains(taskId)) {
            taskIds.add(taskId);
        }
    }
}
