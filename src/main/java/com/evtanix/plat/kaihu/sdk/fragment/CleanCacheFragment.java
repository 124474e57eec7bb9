/*
 * Adds a cache row and an about row to the account screen of AccountFragment. On initContent it
 * registers itself on the FilterChain, reads the app cache size into its row and starts an upgrade
 * check; that check's handler shows a badge when a new version is reported. Cleaning runs
 * FileUtils.clearAppDirs on TaskExecutor and signals completion through cleanHandler, which
 * refreshes the size, dismisses the loading pager and shows a toast. loadingCount pairs progress
 * shows with dismisses, so the pager stays up until the last dismiss.
 */
package com.evtanix.plat.kaihu.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evtanix.plat.kaihu.activity.FunctionActi;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.filter.Filter;
import com.evtanix.plat.kaihu.sdk.filter.FilterChain;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.sdk.util.TaskExecutor;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.util.Logger;

import app.download.task.ErrorDisplayHandler;
import app.download.task.MessageHandler;

/**
 * Extends AccountFragment so the account rows and their clicks are kept.
 * super.initContent must run before initViews, because it adds the layout these ids are
 * looked up in.
 */
public class CleanCacheFragment extends AccountFragment implements Filter {

    private View badgeView;
    /**
     * Last size text read; onClick compares it with 0B to skip cleaning an empty cache.
     */
    private String cacheSize;
    private TextView cacheSizeText;

    private MessageHandler upgradeHandler;
    private KaihuManager userManager;

    private void updateCacheSize() {
        // Recomputed on each resume and unhide, so the row reflects changes made since it was last
        // shown.
        this.cacheSize = FileUtils.getAppCacheSizeText(getContext());
        this.cacheSizeText.setText(this.cacheSize);
    }

    private void checkUpgrade() {
        // The id returned by the check is handed to the base class's addPendingId.
        addPendingId(SessionManager.getInstance(getActivity()).checkUpgrade(createUpgradeHandler()));
    }

    private MessageHandler createUpgradeHandler() {
        // One handler is created on the first call and reused by every later check.
        if (upgradeHandler == null) {
            upgradeHandler = new ErrorDisplayHandler(getActivity()) {

                @Override
                public void handleError(int errorType, int what, Object exception) {
                    super.handleError(errorType, what, exception);
                    // An error takes one level off the loading count.
                    CleanCacheFragment.this.dismissProgressDialog();
                }

                @Override
                public void handleMessage(int returnCode, int msgId, Object data) {
                    // Only this return code is treated as carrying AppUpgradeInfo; any other code
                    // is ignored.
                    if (26113 == returnCode) {
                        AppUpgradeInfo upgradeInfo = (AppUpgradeInfo) data;
                        if ((upgradeInfo != null) && upgradeInfo.hasNewVersion()) {
                            // The new-version flag is stored in KaihuManager even if the fragment
                            // is already detached.
                            userManager.setShowNewVersion(true);
                            // The fragment may already be detached when the response arrives.
                            // (The sdk portal's MainActi also showed its banner; that host is not
                            // in the app.)
                            if (CleanCacheFragment.this.getActivity() != null) {
                                badgeView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            };
        }
        return upgradeHandler;
    }

    private void initData() {
        checkUpgrade();
        updateCacheSize();
    }

    private void initViews() {
        badgeView = findViewInRoot(R.id.iv_badge_describle);
        findViewInRoot(R.id.rl_describle).setOnClickListener(this);
        cacheSizeText = (TextView) findViewInRoot(R.id.tv_cache_size);
        findViewInRoot(R.id.rl_clean_cache).setOnClickListener(this);
    }

    /**
     * Number of progress shows not yet matched by a dismiss. Two shows followed by one dismiss
     * leave it at 1 with the pager visible; the second dismiss hides the pager.
     */
    int loadingCount;

    @Override
    protected void showProgressMessage(String dialogMessage) {
        // Only the first show reaches the base class; later shows only raise the count.
        if (loadingCount == 0) {
            super.showProgressMessage(dialogMessage);
        }
        loadingCount++;
        Logger.debug(tag, "showLoadingPager times " + loadingCount);
    }

    @Override
    public void dismissProgressDialog() {
        // The count never goes below zero, so an extra dismiss still reaches the base dismiss.
        if (loadingCount > 0) {
            loadingCount--;
        }
        if (loadingCount == 0) {
            super.dismissProgressDialog();
        }
        Log.d(tag, "dismissProgressDialog times " + loadingCount);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.rl_describle) {
            // Opening the about page clears the badge first.
            if (badgeView.isShown()) {
                badgeView.setVisibility(View.GONE);
            }
            openActivity(FunctionActi.class);
            trackEvent("g_click_zh_gy");
        } else if (id == R.id.rl_clean_cache) {
            // No clean is started when the last size read was 0B.
            if ("0B".equals(this.cacheSize)) {
                showToast(getString(R.string.hxs_cache_is_empty));
            } else {
                // This does not go through this class's showProgressMessage, so loadingCount stays
                // unchanged. The later dismiss at count zero still hides the pager.
                super.showProgressMessage(getString(R.string.hxs_cleaning));
                // Clearing runs off the UI thread, and the UI update comes back through
                // cleanHandler.
                TaskExecutor.execute4(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.clearAppDirs(getContext());
                        // The handler is released in onDestroy
                        Handler handler = cleanHandler;
                        if (handler == null) {
                            return;
                        }
                        Message obtainMessage = handler.obtainMessage();
                        obtainMessage.what = 0;
                        handler.sendMessage(obtainMessage);
                    }
                });
            }
            trackEvent("g_click_zh_btn_clean");
        }
    }

    @Override
    public void doFilter(int filterId, int sequence, int flag, Object data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FilterChain.getInstance().removeFilter(this);
        if (cleanHandler != null) {
            // Drops pending messages and clears the field, so a clean still running returns before
            // sending its message.
            cleanHandler.removeCallbacksAndMessages(null);
            cleanHandler = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateCacheSize();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCacheSize();
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        super.initContent(view, savedInstanceState);
        FilterChain.getInstance().addFilter(this);
        userManager = KaihuManager.getInstance();
        // initViews must come before initData, because updateCacheSize writes into cacheSizeText
        // and the upgrade handler uses badgeView and userManager.
        initViews();
        initData();
    }

    /**
     * Created with the default constructor, so it handles messages on the Looper of the thread
     * that constructs the fragment.
     */
    private Handler cleanHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The null check stops handling after onDestroy. A finished clean refreshes the size,
            // dismisses the pager and shows a toast.
            if (message.what == 0 && cleanHandler != null) {
                updateCacheSize();
                dismissProgressDialog();
                showToast(getString(R.string.hxs_cleaned));
            }
        }
    };
}
