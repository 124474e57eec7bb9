/*
 * Builds a home page out of component views whose classes come from HomePageModuleManager, and
 * drives their lifecycle. Data comes from the manager's cache or from a load whose result reaches
 * the handler from getMessageHandler. refreshComponents then either re-shows the existing
 * components when the class list is unchanged in order, or rebuilds them by reflection and
 * initialises them one by one through delayed message 10, ending with message 11, which clears the
 * progress and refresh indicators. Fragment callbacks start or stop the components through
 * dispatchComponentState, and a broadcast receiver reloads when the network returns and notes
 * home-key presses so that a later resume or show reloads.
 */
package com.evtanix.plat.kaihu.sdk.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.component.BaseComp;
import com.evtanix.plat.kaihu.sdk.component.CommissionCalculator;
import com.evtanix.plat.kaihu.sdk.component.OnlineNumLayout;
import com.evtanix.plat.kaihu.sdk.component.WellChoseLastComment;
import com.evtanix.plat.kaihu.sdk.filter.FilterChain;
import com.evtanix.plat.kaihu.sdk.http.task.ActivityResponseHandler;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.manager.HomePageModuleManager;
import com.evtanix.plat.kaihu.sdk.refreshlayout.SwipeRefreshLayout;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.view.refreshview.RefreshHeaderView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class WellChosenFragment extends BaseFragment {

    /**
     * Cleared on the first onResume, so only later resumes restart the components.
     */
    private boolean firstResume = true;//第一次加载这个界面时
    /**
     * True between onPause and onStart; the receiver reads it to count only home-key presses made
     * while still in the foreground.
     */
    private boolean paused = false;
    /**
     * Component classes currently built into componentContainer, in display order; compared with
     * the manager's list to choose between re-showing and rebuilding.
     */
    private List<Class<?>> shownComponents = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    /**
     * One layout params instance is shared by every component added to the container: full width,
     * height wrapping the content.
     */
    private RelativeLayout.LayoutParams componentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private ScrollView scrollView;
    private LinearLayout componentContainer;//所有组件的容器
    private BroadcastReceiver statusReceiver;
    private BaseRequestHandler messageHandler;
    /**
     * Set the first time a cached Qs is seen on resume or show, so that check forces a reload only
     * once.
     */
    private boolean guideShown;
    /**
     * Set by a home-key press made before onPause; the next onResume (when visible) or show clears
     * it and forces a reload.
     */
    private boolean skipNextRefresh;

    private void initData() {
        // The dialog is dismissed by message 11 at the end of refreshComponents, or replaced with
        // the error when the load fails.
        showProgressDialogById(R.string.hxsdk_request_data);
        if (HomePageModuleManager.getInstance().isLoaded()) {
            refreshComponents();
        } else {
            requestWellChosen();
        }
    }

    /**
     * 让组件进行相应的生命周期的操作。
     *
     * @param type 0 启动，1 停止，2 显示数据
     */
    private void dispatchComponentState(int type) {
        if (componentContainer != null) {
            int count = componentContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = componentContainer.getChildAt(i);
                if (view instanceof BaseComp) {
                    BaseComp comp = (BaseComp) view;
                    //没初始化，直接返回
                    if (!comp.isInit) {
                        // Returns rather than skipping, so every component after the first
                        // uninitialised one is left alone as well. Because message 10 initialises
                        // components in index order (index i after 250*i ms), the initialised ones
                        // form a prefix of the container while a rebuild is under way.
                        return;
                    } else {
                        if (type == 0) {
                            comp.start();
                        } else if (type == 1) {
                            comp.stop();
                        } else if (type == 2) {
                            comp.showData();
                        }
                    }
                }
            }
        }
    }

    private void requestWellChosen() {
        // The manager reports completion through the shared handler, whose request type 16388
        // leads back to refreshComponents.
        HomePageModuleManager.getInstance().load(appContext, getMessageHandler());
    }

    private BroadcastReceiver getStatusReceiver() {
        if (statusReceiver == null) {
            statusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = AppUtils.getIntentAction(intent);
                    if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                        String reason = AppUtils.getSafeStringExtra(intent, "reason");
                        Logger.log("WellChosenFragment", "onReceive reason " + reason);
                        if (reason != null) {
                            if ("homekey".equals(reason)) {
                                Logger.log("WellChosenFragment", "press home");
                                //在onPause之前按下home键时置为true
                                if (!paused) {
                                    skipNextRefresh = true;
                                }
                            }
                        }
                    } else if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(action)) {
                        Logger.log("WellChosenFragment", "网络状态改变了....");
                        if (!AppUtils.isNetworkAvailable(getActivity())) {
                            Logger.log("WellChosenFragment", "网络不可用...");
                        } else {
                            Logger.log("WellChosenFragment", "网络已连接...");
                            refreshLayout.setRefreshing(true);
                            dismissProgressDialog();
                            requestData();
                        }
                    }
                }
            };
        }
        return statusReceiver;
    }

    private BaseRequestHandler getMessageHandler() {
        if (messageHandler == null) {
            // Created lazily and reused for every load and component message; onDestroyView drops
            // it so a new one is built against the current activity.
            messageHandler = new ActivityResponseHandler(getActivity()) {
                @Override
                public void handleError(int requestType, int requestCode, Object message) {
                    super.handleError(requestType, requestCode, message);
                    // For these request types the spinner is stopped; the error is only surfaced
                    // when no component is on screen, so a failed refresh keeps the old page.
                    if (requestType == -3 ||
                            requestType == -2 ||
                            requestType == -4 ||
                            requestType == -6 ||
                            requestType == -1) {
                        refreshLayout.setRefreshing(false);
                        //已经有显示的组件，忽略异常提示
                        if (componentContainer.getChildCount() == 0) {
                            showProgressDialog(message);
                        }
                    }
                }

                @Override
                public void handleMessage(int requestType, int requestCode, Object message) {
                    super.handleMessage(requestType, requestCode, message);
                    if (requestType == 16388) {
                        refreshComponents();
                    }
                }

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Message 10 carries the child index in obj: the component there is
                        // initialised, filled with data and marked isInit so
                        // dispatchComponentState will reach it. Errors are caught so one failing
                        // component does not stop the others.
                        case 10:
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                Integer index = (Integer) msg.obj;
                                View view = componentContainer.getChildAt(index);
                                int count = componentContainer.getChildCount();
                                if (view instanceof BaseComp) {
                                    BaseComp comp = (BaseComp) view;
                                    comp.init();
                                    comp.showData();
                                    comp.isInit = true;
                                    //设置在线人数这个组件的上面一块的线是否显示
                                    if (index < count - 1) {
                                        view = componentContainer.getChildAt(index + 1);
                                        if (view instanceof OnlineNumLayout) {
                                            comp.setUnderViewGone();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Message 11 closes a refresh: it does nothing once the fragment has no
                        // context or is detached, otherwise it clears the dialog, dispatches 16389
                        // through FilterChain and stops the spinner.
                        case 11:
                            if (getContext() == null || isDetached()) {
                                return;
                            }
                            dismissProgressDialog();
                            FilterChain.getInstance().dispatch(16389, 0, 0, null);
                            refreshLayout.setRefreshing(false);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        return messageHandler;
    }

    private void initViews() {
        // The feature flag switches the title string and shows the filter and search controls in
        // place of the status text.
        if (FeatureFlags.isEnabled()) {
            setTitle(R.string.hxsdk_tab_attention);
        } else {
            setTitle(R.string.hxsdk_tab_def);
        }
        addLayout(R.layout.hxsdk_fragment_wellchosen_main);
        if (FeatureFlags.isEnabled()) {
            setFilterVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            ((ImageView) findContentView(R.id.search_icon)).setVisibility(View.VISIBLE);
        } else {
            setFilterVisibility(View.GONE);
        }
        refreshLayout = (SwipeRefreshLayout) findContentView(R.id.refresh_layout);
        scrollView = (ScrollView) findContentView(R.id.scroll_view);

        refreshLayout.setHeaderView(new RefreshHeaderView(getActivity()));
        refreshLayout.setRefreshListener(new SwipeRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayout refreshLayout) {
                requestData();
            }
        });
        componentContainer = (LinearLayout) findContentView(R.id.component_container);
    }

    /**
     * Order-sensitive equality of two class lists: null on either side or a size difference gives
     * false, and [A, B] against [B, A] also gives false, which makes refreshComponents rebuild.
     */
    private boolean isSameComponents(List<Class<?>> last, List<Class<?>> now) {
        boolean same;
        if (last == null || now == null || last.size() != now.size()) {
            return false;
        }
        int count = last.size();
        same = true;
        for (int i = 0; i < count; i++) {
            if (!last.get(i).equals(now.get(i))) {
                same = false;
                break;
            }
        }
        return same;
    }

    private void registerStatusReceiver() {
        Activity context = getActivity();
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Connectivity changes are only listened for when the network is down at this point,
            // so a fragment registered while online does not react to them.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            }
            context.registerReceiver(getStatusReceiver(), filter);
        }
    }

    private void refreshComponents() {
        dispatchComponentState(1);
        List<Class<?>> compClasses = HomePageModuleManager.getInstance().getModuleClasses();

        // With the flag off, WellChoseLastComment is appended to the returned list when missing;
        // this runs before the comparison so that an unchanged page still matches shownComponents.
        if (!FeatureFlags.isEnabled()) {
            if (compClasses != null && !compClasses.contains(WellChoseLastComment.class)) {
                compClasses.add(WellChoseLastComment.class);
            }
        }
        //仅仅刷新数据
        if (isSameComponents(shownComponents, compClasses)) {
            // Same classes in the same order: the views are reused, their data is reloaded, they
            // are restarted only when the fragment is visible, and message 11 is sent right away.
            dispatchComponentState(2);
            if (isVisible()) {
                dispatchComponentState(0);
            }
            getMessageHandler().sendEmptyMessage(11);
        } else {
            //创建新组件
            if (compClasses != null) {
                shownComponents.clear();
                shownComponents.addAll(compClasses);

                componentContainer.removeAllViews();

                int count = compClasses.size();
                for (int i = 0; i < count; i++) {
                    try {
                        Class<?> clazz = compClasses.get(i);
                        // Each module class needs a public (Context, AttributeSet) constructor and
                        // must be a BaseComp; a class that fails either is never added, because
                        // the catch below skips it, and the rest still load.
                        Constructor<?> constructor = clazz.getConstructor(Context.class, AttributeSet.class);
                        final BaseComp comp = (BaseComp) constructor.newInstance(getActivity(), null);
                        componentContainer.addView(comp, componentLayoutParams);
                        if (comp instanceof CommissionCalculator) {
                            comp.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    //整个组件有数值才滚动，默认的没佣金是没数据的
                                    if (((CommissionCalculator) comp).hasResult()) {
                                        comp.removeOnLayoutChangeListener(this);
                                        // Scrolls so the calculator's bottom edge lines up with
                                        // the bottom of contentContainer: with bottom 1800 and a
                                        // container 1200 high the scroll view goes to y = 600. The
                                        // listener is removed first so this happens only once.
                                        scrollView.scrollTo(0, bottom - contentContainer.getHeight());
                                    }
                                }
                            });
                        }
                        Message message = getMessageHandler().obtainMessage(10, i);
                        // Component i is initialised 250*i ms from now, spreading the work out:
                        // with 4 components at 0, 250, 500 and 750 ms.
                        getMessageHandler().sendMessageDelayed(message, 250 * i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //如果为的最后一个组件，结束整个流程。
                    //当然其他组件顺利执行的情况。
                    if (i == count - 1) {
                        // Sits outside the try so message 11 is still scheduled when the last
                        // class fails; at 250*i + 50 ms it lands 50 ms after the last init, e.g.
                        // 800 ms for 4 components.
                        getMessageHandler().sendEmptyMessageDelayed(11, 250 * i + 50);
                    }
                }
            }
        }
    }

    private void unregisterStatusReceiver() {
        Activity context = getActivity();
        if (context != null && statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
            // Nulled so a later registration builds a fresh receiver instead of reusing the
            // unregistered one.
            statusReceiver = null;
        }
    }

    private void requestData() {
        requestWellChosen();
    }

    @Override
    protected void onReload() {
        refreshLayout.setRefreshing(true);
        dismissProgressDialog();
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_close) {
            Logger.log("WellChosenFragment", "exit app");
            getBaseActivity().exitApp();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterStatusReceiver();
        dispatchComponentState(1);
        shownComponents.clear();
        if (messageHandler != null) {
            // Pending init and finish messages are removed so they never touch the destroyed
            // views; dropping the handler lets the next view build a new one.
            messageHandler.removeMessages(10);
            messageHandler.removeMessages(11);
            messageHandler = null;
        }
    }

    //底部tab切换界面时
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchComponentState(1);
        } else {
            trackEvent("g_page_jx");

            boolean refresh = false;
            dispatchComponentState(0);

            if (!guideShown && AppUtils.hasCachedQs(getContext())) {
                guideShown = true;
                refresh = true;
            }

            // A pending skipNextRefresh forces a reload and is cleared by the assignment inside
            // the expression; otherwise the cached-Qs check above decides.
            refresh = skipNextRefresh ? !(skipNextRefresh = false) : refresh;
            if (refresh) {
                requestData();
            }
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
        boolean refresh = false;
        if (!guideShown && AppUtils.hasCachedQs(getContext())) {
            guideShown = true;
            refresh = true;
        }
        // Same rule as in onHiddenChanged, but only while visible; a hidden fragment keeps the
        // flag for its next show.
        refresh = skipNextRefresh && isVisible() ? !(skipNextRefresh = false) : refresh;
        if (refresh) {
            requestData();
        }

        // The first resume only clears the flag; later resumes restart, when visible, the
        // components that onStop stopped.
        if (firstResume) {
            firstResume = false;
        } else {
            if (isVisible()) {
                dispatchComponentState(0);
                trackEvent("g_page_jx");
            }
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
        dispatchComponentState(1);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        // Views must exist before initData, since a cached load goes straight into
        // refreshComponents and fills componentContainer.
        initViews();
        initData();
        registerStatusReceiver();
        trackEvent("g_page_jx");
    }

}
