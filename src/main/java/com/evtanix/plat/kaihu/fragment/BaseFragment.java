/*
 * Base for page fragments: it inflates a shared page frame holding a title bar, a loading pager
 * and a content FrameLayout, then hands the root to the subclass's initView. A host BaseActivity
 * must be set before the view is created, and the navigation helpers start activities through it.
 * Network task ids registered with addTask are cancelled through NetworkManager when the view or
 * the fragment is destroyed. Subclasses customise behaviour through the onRightClick and
 * onReloadClick hooks and add their layouts with setContentLayout.
 */
package com.evtanix.plat.kaihu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.ConfigActivity;
import com.evtanix.plat.kaihu.component.LoadingPager;
import com.evtanix.plat.kaihu.input.Clickable;
import com.evtanix.plat.kaihu.input.ThrottledClickListener;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 页面基类.
 * <li/>title
 * <li/>contentLayout，负责承载页面业务内容
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, Clickable {
    protected String tag;
    private BaseActivity baseActivity;
    protected Context hostContext;
    /**
     * title
     */
    protected View titleLayout;
    /**
     * 标题栏左部
     */
    private RelativeLayout leftLayout;
    /**
     * 标题栏右部
     */
    protected RelativeLayout rightLayout;
    /**
     * 标题
     */
    private TextView leftTextView, midTextView, midSmallTextView;
    /**
     * 标题右部文字
     */
    protected TextView rightTextView;
    private View rootView;
    private LoadingPager loadingPager;
    protected FrameLayout contentLayout;
    /**
     * Ids of network requests to cancel on teardown; addTask creates the list lazily and
     * cancelTasks empties it.
     */
    private List<Integer> taskIds;

    public abstract void initView(View view, Bundle state);

    /**
     * 实例化页面并设置对应的宿主activity到{@link BaseFragment}
     *
     * @param clzz      {@link BaseFragment }子类
     * @param baseActi  宿主{@link BaseActivity}
     * @param <T>{@link BaseFragment }子类
     */
    public static <T> T newInstance2(Class<T> clzz, BaseActivity baseActi) {
        // Needs a public no-argument constructor. Any reflection failure is printed and null is
        // returned, while a class that is not a BaseFragment throws ClassCastException from the
        // cast below.
        try {
            T instance = clzz.getConstructor().newInstance();
            ((BaseFragment) instance).setBaseActivity(baseActi);
            return instance;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void initViews(View root) {
        contentLayout = root.findViewById(R.id.contentLayout);
        leftLayout = root.findViewById(R.id.leftLayout);
        rightLayout = root.findViewById(R.id.rightLayout);
        leftTextView = root.findViewById(R.id.leftTextView);
        rightTextView = root.findViewById(R.id.rightTextView);
        midTextView = root.findViewById(R.id.midTxt);
        midSmallTextView = root.findViewById(R.id.midSmallTxt);

        rightLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);

        rightLayout.setVisibility(View.GONE);
        titleLayout = root.findViewById(R.id.titleLayout);

        SwitchConfig.getInstance(getActivity()).isLoginEnabledFlag();

        // 初始化加载视图
        loadingPager = root.findViewById(R.id.loading_pager);

        View v = loadingPager.findViewById(R.id.btn_reload);
        v.setOnClickListener(this);
        loadingPager.setVisibility(View.GONE);

        // Tapping the title text opens ConfigActivity through the host's startIntentForResult.
        midTextView.setOnClickListener(new ThrottledClickListener(getContext()) {
            @Override
            public void onMultiClick(View v) {
                startPage(ConfigActivity.class);
            }
        });
    }

    /**
     * 取消网络请求任务
     */
    protected void cancelTasks() {
        // Skipped once NetworkManager is released; the list is cleared after cancelling, so the
        // call from onDestroy after onDestroyView only sees tasks added since then.
        if (taskIds != null && !NetworkManager.isReleased()) {
            int count = taskIds.size();
            NetworkManager nm = NetworkManager.getInstance(getActivity());

            for (int i = 0; i < count; i++) {
                int task = taskIds.get(i);
                nm.cancel(task);
            }

            taskIds.clear();
        }
    }

    public void addTask(int taskId) {
        if (taskIds == null) taskIds = new ArrayList<>();
        // Duplicates and negative ids are dropped, so each task is cancelled at most once.
        if (taskIds.contains(taskId)) return;
        if (taskId < 0) return;

        taskIds.add(taskId);
    }

    public void startIntent(Intent intent) {
        startActivityWithAnim(intent, 0, 0);
    }

    /**
     * 跳转并增加跳转动画
     */
    protected void startActivityWithAnim(Intent intent, int inAnim, int outAnim) {
        // startIntent, startPage and startPageWithAnim all lead here with request code -1; the
        // launch itself is left to the host activity.
        startActivityForResultWithAnim(intent, inAnim, outAnim, -1);
    }

    /**
     * 通过宿主activity启动页面
     *
     * @param it
     * @param reqCode
     */
    public void startActivityForResultWithAnim(Intent it, int enterAnim, int exitAnim, int reqCode) {
        getBaseActivity().startIntentForResult(it, enterAnim, exitAnim, reqCode);
    }

    public void setHostActivity(BaseActivity activity) {
        setBaseActivity(activity);
    }

    public void setBaseActivity(BaseActivity activity) {
        this.baseActivity = activity;
    }

    /**
     * 页面跳转
     */
    protected void startPage(Class<?> clas) {
        startPageWithAnim(clas, 0, 0);
    }

    /**
     * 页面跳转
     */
    protected void startPageWithAnim(Class<?> clas, int inAnim, int outAnim) {
        // A null class shows a not-found toast instead of launching anything.
        if (clas != null) {
            Intent intent = new Intent(getActivity(), clas);
            startActivityWithAnim(intent, inAnim, outAnim);
        } else {
            showToastRes(R.string.kaihu_not_find_page);
        }
    }

    /**
     * 显示提示框
     */
    public void showToast(String text) {
        ToastUtil.showText(getActivity(), text);
    }

    /**
     * 从页面根元素下查找视图
     */
    protected View findViewInRoot(int id) {
        // Returns null until onCreateView has inflated the root.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * title右侧点击事件调用
     */
    protected void onRightClick() {
    }

    /**
     * 向ContentLayout添加指定的view
     */
    public void addContentView(View view) {
        contentLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The shown subclasses that override onClick call super first, so reload and right-title
        // taps still reach onReloadClick and onRightClick.
        if (id == R.id.btn_reload) {
            KaiHuLogger.debug(tag, "clickReload");
            onReloadClick();
        } else if (R.id.rightLayout == id) {
            onRightClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The runtime subclass name, used as the log tag by every lifecycle callback here.
        tag = this.getClass().getSimpleName();
        KaiHuLogger.debug(tag, "onCreateView");

        // Inflated without attaching, because the fragment manager adds the returned root to
        // container itself.
        rootView = inflater.inflate(R.layout.kaihu_page_base, container, false);
        hostContext = getActivity();
        // Fails fast when none of setBaseActivity, setHostActivity or newInstance2 has supplied a
        // host, since navigation and subclasses depend on it.
        Objects.requireNonNull(baseActivity, "setBaseActi(BaseActivity activity) must be invoked!!!!");
        // Order matters: rootView is assigned and the frame's views are bound before initView, so
        // subclasses can call setContentLayout, setTitleVisibility and findViewInRoot from it.
        initViews(rootView);
        initView(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * 重载.
     */
    protected void onReloadClick() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTasks();
        KaiHuLogger.info(tag, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTasks();
        KaiHuLogger.info(tag, "onDestroyView");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KaiHuLogger.debug(tag, "onHiddenChanged  " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        KaiHuLogger.debug(tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        KaiHuLogger.debug(tag, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        KaiHuLogger.debug(tag, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        KaiHuLogger.debug(tag, "onStop");
    }

    public void setContentLayout(int layout) {
        // Inflated with no parent, so the layout's root layout_ attributes are dropped, and
        // FrameLayout gives the added child default match_parent sizing.
        View view = LayoutInflater.from(getActivity()).inflate(layout, null);
        contentLayout.addView(view);
    }

    protected void finishActivity() {
        getBaseActivity().finish();
    }

    public void setTitleVisibility(int visibility) {
        // Valid only after onCreateView, because findViewInRoot returns null before then.
        findViewInRoot(R.id.titleLayout).setVisibility(visibility);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        KaiHuLogger.debug(tag, "setUserVisibleHint " + isVisibleToUser);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseActivity> T getBaseActivity() {
        // The unchecked cast takes its type from the caller, so asking for the wrong activity
        // subclass throws ClassCastException at the call site.
        return (T) baseActivity;
    }

    /**
     * 统一处理非空情况
     *
     * @param resId
     */
    public void showToastRes(final int resId) {
        // getString needs an attached fragment, so nothing is shown while the fragment has no
        // activity.
        if (getActivity() != null)
            showToast(getString(resId));
    }

    public boolean isLoading() {
        // False until the view exists; after that it is whatever the loading pager reports.
        return loadingPager != null && loadingPager.isLoadingShown();
    }
}
