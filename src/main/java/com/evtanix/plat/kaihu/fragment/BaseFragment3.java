/*
 * Base fragment that gives each page a title bar, search bar, content area, footer and loading
 * pager from the fragment_base3 layout, and leaves the content to subclasses through initContent.
 * onCreateView inflates the layout, requires that setBaseActivity was called first (newFragment
 * does this), binds the views in initViews and only then calls initContent, so the view fields are
 * null before that point. Taps on the pager's reload area, the search bar and the left button
 * reach onClick, which calls the onReload or onSearchClick hooks or finishes the activity. Request
 * ids kept by addPendingId are cancelled through SessionManager when the view or the fragment is
 * destroyed. Lifecycle callbacks log under the class's simple name and report stats under it.
 */
package com.evtanix.plat.kaihu.fragment;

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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseAbsActivity;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.callback.ContextProvider;
import com.evtanix.plat.kaihu.component.LoadingPager;
import com.evtanix.plat.kaihu.manager.ConfigFlags;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.util.ToastUtil;
import app.stat.StatManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment3 extends Fragment implements View.OnClickListener, ContextProvider {

	/**
	 * Holds the class's simple name once onCreateView has run and is null before that, so log
	 * calls made earlier pass a null tag.
	 */
	protected String tag;
	protected View footerView;// 底部按钮栏
	protected RelativeLayout searchLayout;// 搜索栏
	private RelativeLayout leftLayout;
	private TextView leftText;// 左上角按钮
	private TextView actionText;// 右上角按钮
	private TextView subtitleText;
	protected TextView centerText;// 中央标题
	protected FrameLayout contentLayout;// 内容根布局
	/**
	 * Root of the inflated fragment_base3 layout; findViewInRoot returns null while it is unset.
	 */
	private View rootView;// 上下文根布局
	/**
	 * Ids from addPendingId. They are handed to SessionManager.cancelTask when the view or the
	 * fragment is destroyed. The list holds no negatives and no duplicates.
	 */
	private List<Integer> pendingCodes;
	/**
	 * Overlay for loading and error states; initViews hides it, showLoading sets a state type (1
	 * from showProgressMessage, 2 from showProgressDialog) and shows it, dismissProgressDialog
	 * hides it.
	 */
	private LoadingPager loadingPager;
	/**
	 * Must be set through setBaseActivity before onCreateView, which throws otherwise; every
	 * activity launch and finishActivity cast it to BaseAbsActivity.
	 */
	private BaseActivity baseActivity;// framgent依赖的activity

	protected Context appContext;


	public abstract void initContent(View view, Bundle savedInstanceState);

	/**
	 * contentLayout is bound in initViews, so this only works from initContent onward.
	 */
	public void addContentView(View view) {
		contentLayout.addView(view);
	}

	protected View findViewInRoot(int id) {
		return rootView != null ? rootView.findViewById(id) : null;
	}

	public void inflateContent(int resId) {
		// A null parent means the resource root's layout_* attributes get no parent to apply to,
		// and the view is added to contentLayout with FrameLayout defaults.
		View view = LayoutInflater.from(getActivity()).inflate(resId, null);
		contentLayout.addView(view);
	}

	public void dismissProgressDialog() {
		// Leaves the pager as it is while the activity is finishing; with no activity attached the
		// check passes and the pager is hidden.
		if (getActivity() != null && getActivity().isFinishing()) {
			Log.d(tag, "dismissProgressDialog isFinishing");
			return;
		}
		loadingPager.setVisibility(View.GONE);
	}

	protected void finishActivity() {
		((BaseAbsActivity)getBaseActivity()).finish();
	}

	/**
	 * Unchecked cast to the caller's target type, so a wrong type fails with ClassCastException
	 * where the result is used.
	 */
	public <T extends BaseActivity> T getBaseActivity() {
		return (T) baseActivity;
	}

	public boolean isLoading() {
		return loadingPager != null && loadingPager.isLoadingShown();
	}

	/**
	 * fragment底部按钮条的显示
	 * @param visibility
	 */
	public void setBottomVisibility(int visibility){
		// findViewInRoot gives null before onCreateView, so this needs the view to exist.
		findViewInRoot(R.id.footer).setVisibility(visibility);
	}

	protected void showProgressResource(int resId) {
		showProgressMessage(getString(resId));
	}

	public void showToastResource(int resId) {
		// getString needs an attached fragment; when detached the toast is skipped.
		if (getActivity() != null) {
			showToast(getString(resId));
		}
	}

	/**
	 * Empty hook run when the loading pager's reload area is tapped.
	 */
	protected void onReload() {}


	protected void onSearchClick() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_loading_reload:// pager加载失败点击重新加载
			Logger2.debug(tag, "clickReload");
			onReload();
			break;
		case R.id.search_btn_layout:// 搜索按钮点击事件
			onSearchClick();
			break;
		// A subclass that handles this id itself has to avoid calling super.onClick for it, or the
		// activity is finished here as well.
		case R.id.action_btn_layout:// 左上角按钮点击事件
			finishActivity();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tag = this.getClass().getSimpleName();
		Logger2.debug(tag, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_base3, container, false);
		rootView = view;
		// appContext is the hosting activity, not the application context.
		appContext = getActivity();
		// The check runs after inflation, so a missing setBaseActivity fails here with
		// NullPointerException before any view is bound.
		if (baseActivity == null) {
			throw new NullPointerException("setBaseActi(BaseActivity activity) must be invoked!!!!");
		}
		// initViews must come first because subclasses use contentLayout and the title views
		// inside initContent.
		initViews(view);
		initContent(view, savedInstanceState);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called from both onDestroyView and onDestroy; the list is cleared after the first call,
		// so the second cancels only ids added in between.
		releasePendingIds();
		Logger2.info(tag, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releasePendingIds();
		Logger2.info(tag, "onDestroyView");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Reports only when the fragment becomes hidden.
			StatManager.report(getActivity(), getClass().getSimpleName());
		}
		Logger2.debug(tag, "onHiddenChanged  " + hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger2.debug(tag, "onPause");
		StatsReporter.onCustomEvent(getActivity(), getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsReporter.flushStatsFor(getActivity(), getClass().getSimpleName());
		Logger2.debug(tag, "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger2.debug(tag, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger2.debug(tag, "onStop");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger2.debug(tag, "setUserVisibleHint " + isVisibleToUser);
	}

	/**
	 * 在framgent被new出来的时候,就由创建方给予activity相应,此方法必须被调用
	 * @param activity
	 */
	public void setBaseActivity(BaseActivity activity) {
		baseActivity = activity;
	}

	public void setLeftText(int resId) {
		// Turns the left button into plain text: setBackgroundResource(0) removes its background
		// and the compound drawables are cleared.
		leftText.setText(resId);
		leftText.setBackgroundResource(0);
		leftText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	public void setRightText(int resId) {
		actionText.setText(resId);
	}

	/**
	 * 设置fragment中搜索栏的显隐性
	 * @param visibility
	 */
	public void setSearchVisibility(int visibility) {
		searchLayout.setVisibility(visibility);
	}

	/**
	 * Runs once from onCreateView and binds every view the other helpers use.
	 */
	private void initViews(View view) {
			contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);
			leftLayout = (RelativeLayout) view.findViewById(R.id.action_btn_layout);
			searchLayout = (RelativeLayout) view.findViewById(R.id.search_btn_layout);
			leftText = (TextView) view.findViewById(R.id.action_btn);
			centerText = (TextView) view.findViewById(R.id.title_text);
			actionText = (TextView) view.findViewById(R.id.title_action);
			subtitleText = (TextView) view.findViewById(R.id.sub_title);
			leftLayout.setOnClickListener(this);
			searchLayout.setOnClickListener(this);
			// The search bar starts hidden; subclasses show it with setSearchVisibility.
			searchLayout.setVisibility(View.GONE);

			footerView = view.findViewById(R.id.footer);
			/////////////////////////////// 配置参数 /////////////////////////////
			ConfigFlags.getInstance(getActivity()).isEnabled();

			loadingPager = (LoadingPager) view.findViewById(R.id.fl_loading_pager);
			// The reload area sits inside the pager and sends its taps to onClick.
			loadingPager.findViewById(R.id.ll_loading_reload).setOnClickListener(this);
			loadingPager.setVisibility(View.GONE);

			// The right button has its own ConfigClickListener, so its taps never reach onClick.
			actionText.setOnClickListener(new ConfigClickListener(this));
	}

	protected void showProgressDialog(Object object) {
		if (getActivity() != null && getActivity().isFinishing()) {
			Log.d(tag, "showProgressDialog isFinishing");
			return;
		}
		// Any non-String object, null included, gives empty text; MessageErrorHandler passes its
		// error object here.
		showLoading(2, object instanceof String ? object.toString() : "");
	}

	protected void showProgressMessage(String msg) {
		if (getActivity() != null && getActivity().isFinishing()) {
			Log.d(tag, "showProgressDialog isFinishing");
			return;
		}
		showLoading(1, msg);
	}

	public void setLeftVisibility(int visibility) {
		leftLayout.setVisibility(visibility);
	}

	public void showToast(String text) {
		ToastUtil.showText(getActivity(), text);
	}

	private void showLoading(int type, String errorText) {
		loadingPager.setState(type, errorText);
		loadingPager.setVisibility(View.VISIBLE);
	}

	protected void openActivity(Class<?> cls) {
		// openActivity(X) ends as startIntentForResult(intent, 0, 0, -1).
		openActivityForResult(cls, 0, 0);
	}

	/**
	 * requestCode and resultCode arrive in openIntentForResultCodes as optsCode and animeCode,
	 * with code fixed at -1.
	 */
	protected void openActivityForResult(Class<?> cls, int requestCode, int resultCode) {
		if (cls != null) {
			openIntentWithCodes(new Intent(getActivity(), cls), requestCode, resultCode);
		} else {
			// A null class shows a toast and launches nothing.
			showToastResource(R.string.activity_open_failed);
		}
	}

	public void openIntent(Intent intent) {
		openIntentWithCodes(intent, 0, 0);
	}

	protected void openIntentWithCodes(Intent intent,int requestCode, int resultCode) {
		openIntentForResultCodes(intent, requestCode, resultCode, -1);
	}

	public void openIntentForResult(Intent i, int code) {
		// openIntentForResult(i, 1) ends as startIntentForResult(i, 0, 0, 1).
		openIntentForResultCodes(i, 0, 0, code);
	}

	/**
	 * Every launch helper ends here; the base activity must be a BaseAbsActivity.
	 */
	public void openIntentForResultCodes(Intent i, int optsCode, int animeCode, int code) {
		((BaseAbsActivity) getBaseActivity()).startIntentForResult(i, optsCode, animeCode, code);
	}

	/**
	 * The list is created on first use; negative ids and repeats are dropped, so adding 5, 5 and
	 * -1 leaves [5].
	 */
	public void addPendingId(int pendingId) {
		if (pendingCodes == null) {
			pendingCodes = new ArrayList<>();
		}

		// contains boxes the int and compares by value.
		if (!pendingCodes.contains(pendingId) && pendingId >= 0) {
			pendingCodes.add(pendingId);
		}
	}

	public void trackClickEvent(String key) {
		StatsReporter.logEvent(getActivity(), key);
	}

	protected void releasePendingIds() {
		if (pendingCodes == null) {
			return;
		}

		// When SessionManager reports released, nothing is cancelled and the ids stay in the list.
		if (SessionManager.isReleased()) {
			return;
		}

		int size = pendingCodes.size();
		SessionManager manager = SessionManager.getInstance(getActivity());
		for (int i = 0; i < size; i++) {
			manager.cancelTask(pendingCodes.get(i));
		}
		// Clearing stops the later destroy callback from cancelling the same ids again.
		pendingCodes.clear();
	}

	public void setSubtitle(CharSequence sub) {
		subtitleText.setText(sub);
	}

	public void trackEvent(String key) {
		StatsReporter.trackEvent(getActivity(), key);
	}

	public void trackEventWithParams(String key, Map<String, String> params) {
		StatsReporter.trackEventWithParams(getActivity(), key, params);
	}

	/**
	 * cls needs a public no-argument constructor and must be a BaseFragment3 subclass for the
	 * cast; any of the four caught reflection errors prints a trace and returns null.
	 */
	public static <T> T newFragment(Class<T> cls, BaseActivity activity) {
		T fragment;
		try {
			fragment = cls.getConstructor().newInstance();
			((BaseFragment3) fragment).setBaseActivity(activity);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
			fragment = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			fragment = null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			fragment = null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			fragment = null;
		}
		return fragment;
	}
}
