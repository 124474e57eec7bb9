/*
 * Runs the main screen, which has four tabs. The screen shows one fragment per tab in a shared
 * content container, and swaps it when the radio group's checked button changes. onCreateActivity
 * creates a MainMessageHandler and registers it with MessageCenter. When that handler receives
 * code 26114 it calls setupTabs. setupTabs reloads the data now if the Qs list is nonempty; if the
 * list is empty it waits for code 8449 and reloads then. Either way it checks the tab named by the
 * intent. Each check runs CheckedChangeListener, which records a click and switches fragments in
 * one transaction. Fragments are tagged with their tab's view id, so later visits reuse the same
 * instance.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.config.ScConfigHelper;
import com.evtanix.plat.kaihu.sdk.fragment.BaseFragment;
import com.evtanix.plat.kaihu.sdk.fragment.BrokerListFragment;
import com.evtanix.plat.kaihu.sdk.fragment.CleanCacheFragment;
import com.evtanix.plat.kaihu.sdk.fragment.WellChosenFragment;
import com.evtanix.plat.kaihu.sdk.fragment.WtQsFragment;
import com.evtanix.plat.kaihu.sdk.filter.CodeFilter;
import com.evtanix.plat.kaihu.sdk.http.task.message.MessageCenter;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.TintUtil;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.view.NestRadioGroup;

/**
 * 主页面
 */

public class MainActi extends BaseMainActi {
    /**
     * These ids are also the fragment tags and the set that hideOtherFragments walks. A tab whose
     * id is missing here would never be hidden when another tab is shown.
     */
    private final static int[] tabIds = {R.id.tab_item_recommend, R.id.tab_item_broker, R.id.tab_item_qs, R.id.tab_item_manage};
    private NestRadioGroup tabGroup;
    private MainMessageHandler messageHandler;


    /**
     * Both branches hide loading and check the saved tab. Only the nonempty branch reloads at
     * once. The empty branch adds 8449 to the handler, whose case 8449 reloads once and then
     * removes the code again.
     */
    private void setupTabs() {
        if (!QsManager.getInstance().isQsListEmpty()) {
            hideLoading();
            reloadMain();
            restoreCheckedTab();
        } else {
            // 列表为空时，收到8449消息后再刷新
            messageHandler.addCode(8449);
            hideLoading();
            restoreCheckedTab();
        }
    }

    private void reloadMain() {
        loadMainData();
    }

    /**
     * An id outside the four tabs leaves the key empty, and statClick is still called with "".
     */
    private void trackTabClick(int checkedId) {
        String key = "";

        if (checkedId == R.id.tab_item_recommend) {
            key = "g_click_jx";
        } else if (checkedId == R.id.tab_item_broker) {
            key = "g_click_kh";
        } else if (checkedId == R.id.tab_item_qs) {
            key = "g_click_zt";
        } else if (checkedId == R.id.tab_item_manage) {
            key = "g_click_zh";
        }
        statClick(key);
    }

    private void hideFragment(int id, FragmentManager fm, FragmentTransaction ft) {
        // The tag is the view id printed as a decimal string, for example id 5 gives tag "5". It
        // must match the tag that showFragment uses in ft.add, or lookups miss and a duplicate
        // fragment is added.
        Fragment fragment = fm.findFragmentByTag(id + "");

        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    private void hideOtherFragments(int showId, FragmentManager fm, FragmentTransaction ft) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] != showId) {
                hideFragment(tabIds[i], fm, ft);
            }
        }
    }

    private void restoreCheckedTab() {
        // The "checkedIndex" parameter holds a view id, not a position. That id goes straight to
        // checkTab, and the recommend tab is the fallback.
        int checkedIndex = getIntParam("checkedIndex", R.id.tab_item_recommend);

        checkTab(checkedIndex);
    }

    private void initRadioGroup() {
        NestRadioGroup tabGroup = findViewById(R.id.tab_group);

        tabGroup.setOnCheckedChangeListener(new CheckedChangeListener());
        tintTabIcons(tabGroup);
        // The field is set only here. checkTab does nothing before initRadioGroup has run.
        this.tabGroup = tabGroup;
    }

    private Fragment createFragment(int checkedId) {
        BaseFragment fragment = null;

        if (checkedId == R.id.tab_item_recommend) {
            fragment = new WellChosenFragment();
        } else if (checkedId == R.id.tab_item_broker) {
            fragment = new BrokerListFragment();
        } else if (checkedId == R.id.tab_item_qs) {
            fragment = new WtQsFragment();
        } else if (checkedId == R.id.tab_item_manage) {
            fragment = new CleanCacheFragment();
        }
        // New fragments get this activity as their base activity, just as showFragment does for
        // fragments it reuses.
        fragment.setBaseActivity(this);
        return fragment;
    }

    /**
     * 统一设置tab图标颜色
     */
    private void tintTabIcons(NestRadioGroup tabGroup) {
        SparseArray<CompoundButton> map = tabGroup.getButtons();
        Drawable drawable;
        CompoundButton widget;

        // Buttons are reached through keyAt, because the SparseArray's keys are ids rather than
        // the numbers 0..n.
        for (int i = 0; i < map.size(); i++) {
            widget = map.get(map.keyAt(i));
            // Index 1 of getCompoundDrawables is the top drawable. Only buttons with a top icon
            // are tinted, and the replacement call clears the left, right and bottom slots.
            drawable = widget.getCompoundDrawables()[1];
            if (drawable != null) {
                widget.setCompoundDrawables(null, TintUtil.tint(this, drawable, 2131034387), null, null);
            }
        }
    }

    private void showFragment(int checkedId, FragmentManager fm, FragmentTransaction ft) {
        Fragment fragment = fm.findFragmentByTag(checkedId + "");

        // On the first visit to a tab, its fragment is created and added under its tag. Later
        // visits show the existing fragment and set the activity again, which also covers
        // fragments the FragmentManager restored.
        if (fragment == null) {
            fragment = createFragment(checkedId);
            ft.add(R.id.tab_content, fragment, checkedId + "");
        } else {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setBaseActivity(this);
            }
            ft.show(fragment);
        }
    }

    private void switchTab(int checkedId) throws Exception {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        showFragment(checkedId, fm, ft);
        hideOtherFragments(checkedId, fm, ft);
        // Showing one fragment and hiding the rest happen in a single commit, so two tabs are
        // never visible together. Because state loss is allowed, a switch after
        // onSaveInstanceState does not throw, but the switch may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    public void checkTab(int index) {
        if (tabGroup != null) {
            RadioButton tabButton = (RadioButton) tabGroup.findViewById(index);
            tabButton.setChecked(true);
        }
    }

    @Override
    protected void onReload() {
        showLoadingView(2131559412);
    }

    public void hideBanner() {
        findViewById(R.id.sc_kh_lay_banner).setVisibility(View.GONE);
    }

    public boolean isBannerShown() {
        return findViewById(R.id.sc_kh_lay_banner).isShown();
    }

    public void setBannerVisibility(int visibility) {
        findViewById(R.id.sc_kh_lay_banner).setVisibility(visibility);
    }

    public void showBanner() {
        findViewById(R.id.sc_kh_lay_banner).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops MessageCenter from delivering codes to a handler whose methods act
        // on this destroyed activity.
        MessageCenter.getInstance().unregister(messageHandler);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("MainActi", "onNewIntent");
        if (intent != null) {
            Logger.debug(logTag, "intent " + intent.toString());
            // The new intent is stored so that later getIntent() calls see it, not the one the
            // activity was started with.
            setIntent(intent);
            handleIntent(intent);
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        setContentView(2131427488);
        setLoadFlag(2);
        // When a relogin is needed, main data is not initialised, but the intent is still handled.
        // Config is cleared only when no Sc data exists, and then it is saved from the intent.
        boolean needReLogin = shouldRelogin(savedInstanceState);

        if (!needReLogin) {
            if (!ScConfigHelper.hasScData()) {
                ScConfigHelper.clearConfig(this);
            }
            initMainData();
        }
        handleIntent(getIntent());
        if (!ScConfigHelper.hasScData()) {
            ScConfigHelper.saveFromIntent(this, getIntent());
        }
        // The handler must exist before 26114 can arrive, because setupTabs calls
        // messageHandler.addCode.
        messageHandler = new MainMessageHandler();
        MessageCenter.getInstance().register(messageHandler);
        initRadioGroup();
        showLoadingView(2131559412);
        afterMainInit();
    }

    private class CheckedChangeListener implements NestRadioGroup.OnCheckedChangeListener {
        /**
         * The flag belongs to the listener instance. Only the very first check, the restored tab,
         * skips click tracking.
         */
        private boolean firstCheck = true;

        @Override
        public void onCheckedChanged(NestRadioGroup group, int checkedId) {
            Logger.debug(logTag, "onCheckedChanged " + checkedId);
            // 首次选中不统计点击
            if (firstCheck) {
                firstCheck = false;
            } else {
                trackTabClick(checkedId);
            }
            try {
                // An exception from the fragment transaction is printed instead of being raised
                // from the listener callback.
                switchTab(checkedId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From construction the handler listens for 16898 and 26114. Code 8449 is added only by
     * setupTabs.
     */
    class MainMessageHandler extends CodeFilter {
        public MainMessageHandler() {
            addCode(16898);
            addCode(26114);
        }

        @Override
        public void onFilter(int requestId, int pageNo, int size, Object obj) {
            switch (requestId) {
                case 8449:
                    MainActi.this.reloadMain();
                    removeCode(8449);
                    break;
                case 16898:
                    break;
                case 26114:
                    // The code is removed before setupTabs runs, so a repeated 26114 does not set
                    // up the tabs a second time.
                    removeCode(26114);
                    MainActi.this.setupTabs();
                    break;
            }
        }
    }
}
