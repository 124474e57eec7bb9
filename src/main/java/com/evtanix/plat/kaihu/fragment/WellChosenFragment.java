/*
 * Home screen that lays out component views listed by HomeDataManager. Data is used at once when
 * HomeDataManager is ready, or else fetched with the shared handler, where a 16388 result calls
 * loadComponents. loadComponents reuses the views when the class list is unchanged; otherwise it
 * rebuilds them and schedules their initialization through handler messages 10 and 11. Lifecycle
 * callbacks and hidden-state changes start and stop initialized components through
 * dispatchComponentState, while wasOnline, pendingRefresh and paused decide when a resume or show
 * triggers a refresh.
 */
package com.evtanix.plat.kaihu.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.download.task.MessageHandler;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.PluginSettingActi;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.sdk.component.CommissionCalculator;
import com.evtanix.plat.kaihu.sdk.component.WellChoseLastComment;
import com.evtanix.plat.kaihu.manager.HomeDataManager;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.view.refreshview.RefreshHeaderView;
import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen built from the component classes listed by HomeDataManager. Each class is
 * instantiated by reflection into `componentLayout`.
 */
public class WellChosenFragment extends BaseFragment3 {
    LinearLayout componentLayout;
    /**
     * Set in onPause and cleared in onStart; NetworkStateReceiver only schedules a refresh on a
     * home press while this is false.
     */
    boolean paused;
    /**
     * Set by a home press; the next show, or a resume while visible, turns it into one refresh.
     */
    boolean pendingRefresh;
    SwipeRefreshLayout refreshLayout;
    ScrollView scrollView;
    private MessageHandler homeHandler;
    private BroadcastReceiver receiver;
    /**
     * Online state as last seen; a change from offline to online at a resume or show triggers one
     * refresh.
     */
    private boolean wasOnline;
    /**
     * The first onResume follows initContent, which already loads the components, so only later
     * visible resumes start them and count a page view.
     */
    private boolean firstResume = true;
    /**
     * Component classes currently laid out, in order; each new list is compared with it to choose
     * between reuse and rebuild.
     */
    private List<Class<?>> lastComponents = new ArrayList<>();
    private android.widget.RelativeLayout.LayoutParams contentParams;


    public WellChosenFragment() {
        // Each component fills the width and wraps its height (MATCH_PARENT, WRAP_CONTENT).
        contentParams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
    }

    private void initData() {
        showProgressResource(R.string.loading);
        // With data already held, the layout is built now; otherwise the result of the request
        // reaches ComponentHandler, which calls loadComponents.
        if (HomeDataManager.getInstance().isDataReady()) {
            loadComponents();
            return;
        } else {
            fetchComponents();
            return;
        }
    }

    private void fetchComponents() {
        // The shared handler gets the result: ComponentHandler calls loadComponents on 16388 and
        // stops the refresh indicator on errors.
        HomeDataManager.getInstance().init(super.appContext, getHandler());
    }

    private BroadcastReceiver getReceiver() {
        if (receiver == null) {
            receiver = new NetworkStateReceiver(this);
        }
        return receiver;
    }

    private MessageHandler getHandler() {
        if (homeHandler == null) {
            homeHandler = new ComponentHandler(this, getActivity());
        }
        return homeHandler;
    }

    // 0 starts, 1 stops, 2 refreshes the data of the initialized components
    private void dispatchComponentState(int state) {
        if (componentLayout != null) {
            int childCount = componentLayout.getChildCount();
            for (int k = 0; k < childCount; k++) {
                View view = componentLayout.getChildAt(k);
                if (!(view instanceof BaseComp)) {
                    continue;
                }
                BaseComp comp = (BaseComp) view;
                // Stops at the first component not yet initialized; message 10 initializes
                // components in child order, so the children after it have normally not been
                // reached either.
                if (!comp.isInit) {
                    return;
                }
                if (state == 0) {
                    comp.start();
                } else if (state == 1) {
                    comp.stop();
                } else if (state == 2) {
                    comp.showData();
                }
            }

        }
    }

    private void initViews() {
        if (PluginUtils.isPluginEnabled(getActivity()))
            setRightText(R.string.plugin_setting);
        else
            setRightText(R.string.plugin_open);
        inflateContent(R.layout.lay_home_content);
        // Plugin mode shows the left button, the search bar and the right image in place of the
        // centre title.
        if (PluginUtils.isPluginMode()) {
            setLeftVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            centerText.setVisibility(View.GONE);
            ImageView rightImage = (ImageView) findViewInRoot(R.id.iv_right);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(R.drawable.zdy_liuna_off);
        } else {
            setLeftVisibility(View.GONE);
        }
        refreshLayout = (SwipeRefreshLayout) findViewInRoot(R.id.srl_refresh);
        scrollView = (ScrollView) findViewInRoot(R.id.sv_refresh);
        refreshLayout.setHeaderView(new RefreshHeaderView(getActivity()));
        refreshLayout.setOnRefreshListener(new WellChosenRefreshListener(this));
        componentLayout = (LinearLayout) findViewInRoot(R.id.ll_content_Layout);
    }

    private boolean isSameComponents(List<Class<?>> list, List<Class<?>> otherList) {
        // Null on either side counts as different, so a missing list never reuses the current
        // views.
        if (list == null || otherList == null)
            return false;
        if (list.size() != otherList.size())
            return false;
        int size = list.size();
        // Order matters: the same classes in a different order cause a full rebuild.
        for (int j = 0; j < size; j++)
            if (!list.get(j).equals(otherList.get(j)))
                return false;

        return true;
    }

    private void registerNetworkReceiver() {
        Activity activity = getActivity();
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            // Connectivity changes are only listened for when offline at this point; the receiver
            // then refreshes once the network returns.
            if (!AppUtils.isNetworkAvailable(getActivity()))
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            activity.registerReceiver(getReceiver(), intentFilter);
        }
    }

    final void loadComponents() {
        // Running components are stopped before either reuse or rebuild.
        dispatchComponentState(1);
        List list = HomeDataManager.getInstance().getComponentTypes();
        // Outside plugin mode the last-comment component is appended at the end; the contains
        // check keeps repeated loads of the same list from adding it twice.
        if (!PluginUtils.isPluginMode() && list != null && !list.contains(WellChoseLastComment.class))
            list.add(WellChoseLastComment.class);
        // An unchanged list only reloads data, restarts the components when visible and sends 11
        // at once to end the loading state; an empty list before anything is shown also takes this
        // path, since lastComponents starts empty.
        if (isSameComponents(lastComponents, list)) {
            dispatchComponentState(2);
            if (isVisible())
                dispatchComponentState(0);
            getHandler().sendEmptyMessage(11);
        } else if (list != null) {
            lastComponents.clear();
            lastComponents.addAll(list);
            componentLayout.removeAllViews();
            int i = 0;
            int count = list.size();
            while (i < count) {
                try {
                    // Each class needs a public (Context, AttributeSet) constructor; a class that
                    // throws here is logged and skipped, and the remaining ones still load.
                    BaseComp comp = (BaseComp) ((Class) list.get(i)).getConstructor(new Class[]{Context.class, AttributeSet.class}).newInstance(new Object[]{getActivity(), null});
                    componentLayout.addView(comp, contentParams);
                    if (comp instanceof CommissionCalculator)
                        comp.addOnLayoutChangeListener(new CommissionLayoutListener(this, comp));
                    // components are initialized one after another, 250 ms apart
                    Message message = getHandler().obtainMessage(10, Integer.valueOf(i));
                    // With four components the init messages arrive at 0, 250, 500 and 750 ms.
                    getHandler().sendMessageDelayed(message, i * 250);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Message 11 follows 50 ms after the last init message, at 800 ms for four
                // components, so loading ends only after every component is due.
                if (i == count - 1)
                    getHandler().sendEmptyMessageDelayed(11, (i * 250) + 50);
                i++;
            }
        }
    }

    private void unregisterNetworkReceiver() {
        Activity activity = getActivity();
        if (activity != null && receiver != null) {
            // receiver is cleared so the next registration creates a new one and a second
            // unregister is skipped.
            activity.unregisterReceiver(getReceiver());
            receiver = null;
        }
    }

    final void refresh() {
        fetchComponents();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.landsecucode_title_left_img:
                Logger2.log("WellChosenFragment", "exit app");
                getBaseActivity().clickBack();
                break;
            case R.id.btn_right:
                openActivity(PluginSettingActi.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterNetworkReceiver();
        dispatchComponentState(1);
        // Clearing the list forces a full rebuild when the view is created again.
        lastComponents.clear();
        if (homeHandler != null) {
            // Pending init and finish messages would otherwise reach the removed views; the
            // handler is dropped so a new view gets a fresh one.
            homeHandler.removeMessages(10);
            homeHandler.removeMessages(11);
            homeHandler = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding stops the components; showing starts them again and counts a page view.
            dispatchComponentState(1);
        } else {
            trackEvent("g_page_jx");
            dispatchComponentState(0);
            boolean becameOnline = false;
            // The network is only checked when it was last seen offline, so each return of the
            // network leads to at most one refresh here.
            if (!wasOnline) {
                if (AppUtils.isOnline(getContext())) {
                    wasOnline = true;
                    becameOnline = true;
                }
            }
            boolean needRefresh = becameOnline;
            if (pendingRefresh) {
                pendingRefresh = false;
                needRefresh = true;
            }
            if (needRefresh)
                refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean becameOnline = false;
        if (!wasOnline && AppUtils.isOnline(getContext())) {
            wasOnline = true;
            becameOnline = true;
        }
        boolean needRefresh = becameOnline;
        // A pending home-press refresh is only used while visible; otherwise it stays pending for
        // onHiddenChanged.
        if (pendingRefresh)
            if (isVisible()) {
                pendingRefresh = false;
                needRefresh = true;
            } else {
                needRefresh = becameOnline;
            }
        if (needRefresh)
            refresh();
        if (firstResume)
            firstResume = false;
        else if (isVisible()) {
            dispatchComponentState(0);
            trackEvent("g_page_jx");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Together with starts in onResume and onHiddenChanged, this keeps components running only
        // while on screen.
        dispatchComponentState(1);
    }

    /**
     * A reload shows the pull indicator instead of the progress dialog while the component list is
     * fetched again.
     */
    @Override
    protected void onReload() {
        refreshLayout.setRefreshing(true);
        dismissProgressDialog();
        refresh();
    }

    @Override
    public void initContent(View view, Bundle bundle) {
        // initViews must come first, since initData may call loadComponents, which fills
        // componentLayout, and the handler uses refreshLayout.
        initViews();
        initData();
        registerNetworkReceiver();
        trackEvent("g_page_jx");
        // Snapshot that onResume and onHiddenChanged compare against to notice the network coming
        // back later.
        wasOnline = AppUtils.isOnline(getContext());
    }
}
