/*
 * Provides a common base for the SDK's fragments. onCreateView inflates a shared container with an
 * action bar, filter and search layouts, a status text, a bottom bar and a loading pager, then
 * hands the root to the subclass through onContentViewCreated. setBaseActivity must be called
 * before the view is created: onCreateView rejects a null activity, and every page launch goes
 * through its launchActivity. Request ids collected by addTask are cancelled when the view or the
 * fragment is destroyed. Lifecycle callbacks report page start, end and pause to the analytics
 * helpers, and clicks on the reload view and search layout go to overridable hooks.
 */
package com.evtanix.plat.kaihu.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.BaseActivity;
import com.evtanix.plat.kaihu.sdk.activity.ConfigActivity;
import com.evtanix.plat.kaihu.sdk.analytics.EventTracker;
import com.evtanix.plat.kaihu.sdk.component.LoadingPager;
import com.evtanix.plat.kaihu.sdk.listener.ThrottledClickListener;
import com.evtanix.plat.kaihu.sdk.manager.QsRequestManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.stat.PageTracker;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set to the runtime class's simple name in onCreateView, so any log call made before that
     * uses a null tag.
     */
    protected String tag;
    /**
     * Ids of requests started for this fragment. The list is created on the first addTask and
     * emptied by releaseTasks.
     */
    private List<Integer> taskIds;
    private View rootView;
    protected Context appContext;
    protected FrameLayout contentContainer;
    private BaseActivity baseActivity;
    private RelativeLayout filterLayout;
    protected RelativeLayout searchLayout;
    private TextView actionText;
    protected TextView statusText;
    private TextView titleText;
    private TextView subtitleText;
    protected View bottomBar;
    private LoadingPager loadingPager;

    /**
     * Shared by the pager helpers: it sets the pager's state and text, then shows it. Only
     * dismissProgressDialog hides it again.
     */
    private void showPager(int state, String text) {
        loadingPager.showLoadingPager(state, text);
        loadingPager.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showPager with state 1, but also passes a fixed resource id to the pager.
     */
    private void showCleanCachePager(String text) {
        loadingPager.showLoadingPager(1, text, 2131034422);
        loadingPager.setVisibility(View.VISIBLE);
    }

    private void initViews(View view) {
        contentContainer = view.findViewById(R.id.fl_content_container);
        filterLayout = view.findViewById(R.id.rl_filter);
        searchLayout = view.findViewById(R.id.custom_action_layout);
        actionText = view.findViewById(R.id.custom_action_text);
        statusText = view.findViewById(R.id.tv_status);
        titleText = view.findViewById(R.id.action_bar_title_text);
        subtitleText = view.findViewById(R.id.action_bar_subtitle_text);
        // Both layouts report to this fragment's onClick. The search layout starts hidden until a
        // subclass or showStatus shows it.
        filterLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchLayout.setVisibility(View.GONE);
        bottomBar = view.findViewById(R.id.ll_bottom);
        SdkConfigFlags.getInstance(getActivity()).isLoginEnabled();
        loadingPager = view.findViewById(R.id.loading_pager);
        // The reload view inside the pager also goes to onClick, which calls onReload.
        loadingPager.findViewById(R.id.reload_view).setOnClickListener(this);
        loadingPager.setVisibility(View.GONE);
        titleText.setOnClickListener(new ThrottledClickListener(getContext()) {
            @Override
            public void onValidClick(View v) {
                BaseFragment.this.startPage(ConfigActivity.class);
            }
        });
    }

    public void showStatus(int resId) {
        // Showing a status makes the whole search layout visible, not only the status text.
        searchLayout.setVisibility(View.VISIBLE);
        statusText.setBackgroundResource(resId);
    }

    public void setBottomBarVisibility(int visibility) {
        // Looks the bar up through findContentView, so it needs the root view created in
        // onCreateView.
        findContentView(R.id.ll_bottom).setVisibility(visibility);
    }

    protected void showProgressDialog(Object msg) {
        // While the host is finishing, the pager is left alone. With no host attached the check
        // passes and the pager is still shown.
        if (getActivity() != null && getActivity().isFinishing()) {
            Log.d(tag, "showProgressDialog isFinishing");
            return;
        }
        // Uses pager state 2. Text is shown only when msg is a String, so an exception object or
        // null gives empty text.
        showPager(2, msg instanceof String ? msg.toString() : "");
    }

    protected void showProgressDialogById(int stringId) {
        showProgressDialogText(getString(stringId));
    }

    protected void showProgressDialogText(String dialogMessage) {
        if (getActivity() != null && getActivity().isFinishing()) {
            Log.d(tag, "showProgressDialog isFinishing");
            return;
        }
        showPager(1, dialogMessage);
    }

    public void showCleanCacheDialog(String dialogMessage) {
        if (getActivity() != null && getActivity().isFinishing()) {
            Log.d(tag, "showCleanCacheDialog isFinishing");
            return;
        }
        showCleanCachePager(dialogMessage);
    }

    public void showToastById(int stringId) {
        // getString needs an attached host, so with none the toast is skipped without error.
        if (getActivity() != null) {
            showToast(getString(stringId));
        }
    }

    public void showToast(String message) {
        ToastUtils.show(getActivity(), message);
    }

    public void addTask(int taskId) {
        if (taskIds == null) {
            taskIds = new ArrayList<>();
        }
        // Negative ids and ids already held are ignored, so each id is cancelled at most once per
        // release. For example, addTask(-1) adds nothing.
        if (!taskIds.contains(taskId) && taskId >= 0) {
            taskIds.add(taskId);
        }
    }

    protected void releaseTasks() {
        // Does nothing when no task was ever added or the request manager is already released.
        // Otherwise it cancels each held id and clears the list, so the call from onDestroy after
        // onDestroyView finds the list empty.
        if (taskIds != null && !QsRequestManager.isReleased()) {
            int count = taskIds.size();
            QsRequestManager requestManager = QsRequestManager.getInstance(getActivity());
            for (int i = 0; i < count; i++) {
                requestManager.cancelTask(taskIds.get(i));
            }
            taskIds.clear();
        }
    }

    public void dismissProgressDialog() {
        if (getActivity() != null && getActivity().isFinishing()) {
            Log.d(tag, "dismissProgressDialog isFinishing");
            return;
        }
        // Hides the pager whatever state it was shown in.
        loadingPager.setVisibility(View.GONE);
    }

    protected View findContentView(int resId) {
        // Returns null until onCreateView has set rootView.
        if (rootView != null) {
            return rootView.findViewById(resId);
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseActivity> T getBaseActivity() {
        return (T) this.baseActivity;
    }

    public void startIntent(Intent intent) {
        startActivityWithAnim(intent, 0, 0);
    }

    protected void startActivityWithAnim(Intent intent, int enterAnim, int outAnim) {
        // Passes -1 as the request code for a launch that expects no result; startIntentForResult
        // passes the caller's code instead.
        startActivityInternal(intent, enterAnim, outAnim, -1);
    }

    protected void startPage(Class<?> aClass) {
        startPageWithAnim(aClass, 0, 0);
    }

    protected void startPageWithAnim(Class<?> aClass, int enterAnim, int outAnim) {
        // A null class shows a not-found toast instead of launching anything.
        if (aClass != null) {
            Intent intent = new Intent(getActivity(), aClass);
            startActivityWithAnim(intent, enterAnim, outAnim);
        } else {
            showToastById(R.string.hxs_target_not_found);
        }
    }

    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityInternal(intent, 0, 0, requestCode);
    }

    public void startActivityInternal(Intent intent, int enterAnim, int outAnim, int requestCode) {
        // Every launch helper ends here, so each one needs setBaseActivity to have been called.
        getBaseActivity().launchActivity(intent, enterAnim, outAnim, requestCode);
    }

    public boolean isLoading() {
        return loadingPager != null && loadingPager.isLoading();
    }

    @Override
    public void onClick(View view) {
        // Only the reload view and the search layout are handled here. Subclasses call super first
        // and then check their own ids, such as the filter layout.
        int id = view.getId();
        if (id == R.id.reload_view) {
            Logger.debug(tag, "clickReload");
            this.onReload();
        } else {
            if (R.id.custom_action_layout == id) {
                onSearchClick();
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tag is set first so that this log line and every later one carry the subclass name.
        tag = this.getClass().getSimpleName();
        Logger.debug(tag, "onCreateView");
        rootView =
                inflater.inflate(R.layout.hxs_fragment_base_container, container, false);
        this.appContext = getActivity();
        // Throws NullPointerException with this message when setBaseActivity was not called before
        // the view is created.
        Objects.requireNonNull(baseActivity, "setBaseActi(BaseActivity activity) must be invoked!!!!");
        // The container views must be bound before onContentViewCreated, because subclasses use
        // them there to add layouts and set titles.
        initViews(rootView);
        onContentViewCreated(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseTasks();
        Logger.info(tag, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseTasks();
        Logger.info(tag, "onDestroyView");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Only hiding is reported to PageTracker; becoming visible again is left to the
            // subclasses' page events.
            PageTracker.onActivityPause(getActivity(), getClass().getSimpleName());
        }
        Logger.debug(tag, "onHiddenChanged  " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and page start are keyed by the runtime class name, the same key used when the
        // fragment is hidden.
        EventTracker.onPageEnd(getActivity(), getClass().getSimpleName());
        Logger.debug(tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.onPageStart(getActivity(), getClass().getSimpleName());
        Logger.debug(tag, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(tag, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(tag, "onStop");
    }

    /**
     * 用来统计无参数事件
     */
    public void trackEvent(String event) {
        EventTracker.trackEvent(getActivity(), event);
    }

    /**
     * 用来统计有参的事件
     */
    public void trackEventWithParams(String event, Map<String, String> paramMap) {
        EventTracker.trackEventWithParams(getActivity(), event, paramMap);
    }

    public void trackEventDelayed(String event) {
        // Reports through EventTracker.trackEventSimple rather than trackEvent; this class applies
        // no delay of its own.
        EventTracker.trackEventSimple(getActivity(), event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(tag, "setUserVisibleHint " + isVisibleToUser);
    }

    /**
     * Empty hook called from onClick when the reload view is tapped; subclasses override it to
     * request data again.
     */
    protected void onReload() {
    }

    /**
     * Empty hook for taps on the search layout; subclasses that do not override it handle that id
     * in their own onClick.
     */
    protected void onSearchClick() {
    }

    public abstract void onContentViewCreated(View view, Bundle savedInstanceState);

    public void setBaseActivity(BaseActivity act) {
        this.baseActivity = act;
    }

    public void addLayout(int resId) {
        // The view is inflated without a parent and then added to contentContainer, so it gets the
        // container's default layout params rather than those on the layout's root.
        View view = LayoutInflater.from(BaseFragment.this.getActivity()).inflate(resId, null);
        contentContainer.addView(view);
    }

    public void setFilterVisibility(int visibility) {
        filterLayout.setVisibility(visibility);
    }

    public void setTitleTextById(int stringId) {
        // Sets the custom action text, not titleText. It also clears that view's background and
        // drawables so only the string shows.
        actionText.setText(stringId);
        actionText.setBackgroundResource(0);
        actionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleText.setText(subtitle);
    }

    public void setTitle(int resid) {
        titleText.setText(resid);
    }

    public void setSearchVisibility(int visibility) {
        searchLayout.setVisibility(visibility);
    }
}
