/*
 * Base for the account-opening pages: initPage installs the shared kaihu_page_base layout (title
 * bar, content frame, loading pager, broker loading view), then lets a subclass fill contentLayout
 * through onInitContent and initView. All three setContentView overrides add the subclass view
 * into contentLayout instead of replacing the window content. The back button and the title bar's
 * left button pass the same guards first: a shown loading pager, a busy keyboard controller, or a
 * visible BaseFragment still loading. After the guards, clickBack either finishes the page or
 * shows a confirm dialog, chosen by backType. The lower half adds alternative names that step
 * screens call, each forwarding to a member above.
 */
package com.evtanix.plat.kaihu.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.component.LoadingPager;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.fragment.BaseFragment;
import com.evtanix.plat.kaihu.input.Clickable;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.input.ThrottledClickListener;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.support.QsUtil;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DialogUtil;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.crash.CrashHandler;
import com.evtanix.plat.kaihu.util.keyboard.DialogKeyboardController;
import com.evtanix.plat.kaihu.util.keyboard.KeyboardController;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("Registered")
public abstract class BaseActivity extends BaseAbsActivity implements Clickable {
    /**
     * Title-bar views and the content frame are looked up in initViews from kaihu_page_base and
     * stay null until initPage has run, so the setters and the setContentView overrides must not
     * be called earlier.
     */
    private RelativeLayout leftLayout;
    protected RelativeLayout rightLayout;
    private TextView leftTextView;
    protected TextView rightTextView;
    private TextView midTxt;
    private TextView midSmallTxt;
    protected FrameLayout contentLayout;

    /**
     * 加载中界面
     */
    protected LoadingPager loadingPager;
    /**
     * Separate overlay toggled only by showBrokerLoading and hideBrokerLoading; isLoading does not
     * consult it, so it never blocks back navigation.
     */
    private View brokerLoadingView;
    /**
     * 处理back按键的方式，0：普通处理方式，1：弹出关闭当前业务提醒，2：弹出退出app提醒，5：需要特殊处理
     */
    protected int backType;
    /**
     * Same view as R.id.titleLayout; setTitleVisibility looks it up again by id rather than using
     * this field.
     */
    protected View titleLayout;
    /**
     * Static, so every page in the process shares it: exitAll sets it, and handleExitFlag reads it
     * when a page is created to decide whether to finish at once.
     */
    private static boolean exitFlag;
    /**
     * -1 means no special right-button action; 3 makes onRightClick show a call dialog and also
     * sets the phone icon.
     */
    private int rightClickType = -1;
    /**
     * Created lazily by getCustomSoftInput and destroyed in onDestroy; while it is null,
     * isTaskRunning reports false.
     */
    private KeyboardController taskRunner = null;
    /**
     * Request code passed with the permission request made in requestReqPermissions, identifying
     * that request in the permission result callback.
     */
    private static final int REQ_PAGE_PERMISSIONS = 0x3a1;

    /**
     * Wires the title bar, loading pager and broker view of the base layout; all overlays and the
     * right button start hidden, and leftLayout, rightLayout and the pager's reload button are
     * dispatched through onClick.
     */
    private void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
        leftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
        rightLayout = (RelativeLayout) findViewById(R.id.rightLayout);
        leftTextView = (TextView) findViewById(R.id.leftTextView);
        rightTextView = (TextView) findViewById(R.id.rightTextView);

        midTxt = (TextView) findViewById(R.id.midTxt);
        // Tapping the middle title opens ConfigActivity from any page except ConfigActivity
        // itself, so the config page does not open another copy of itself.
        if (!getClass().getName().equals(ConfigActivity.class.getName())) {
            midTxt.setOnClickListener(new ThrottledClickListener(BaseActivity.this) {
                @Override
                public void onMultiClick(View v) {
                    startPage(ConfigActivity.class);
                }
            });
        }
        midSmallTxt = (TextView) findViewById(R.id.midSmallTxt);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        rightLayout.setVisibility(View.GONE);
        titleLayout = findViewById(R.id.titleLayout);
        SwitchConfig.getInstance(this).isLoginEnabledFlag();

        loadingPager = (LoadingPager) findViewById(R.id.loading_pager);
        View btnReload = loadingPager.findViewById(R.id.btn_reload);
        btnReload.setOnClickListener(this);
        loadingPager.setVisibility(View.GONE);

        brokerLoadingView = findViewById(R.id.view_broker_loading);
        brokerLoadingView.setVisibility(View.GONE);
        View leftMidView = findViewById(R.id.leftMidView);
        // leftMidView runs onMidLeftClick, which starts the debug action on every page except
        // ConfigActivity.
        leftMidView.setOnClickListener(new ThrottledClickListener(BaseActivity.this) {
            @Override
            public void onMultiClick(View v) {
                onMidLeftClick();
            }
        });
    }

    /**
     * 判断是否有fragment在做耗时操作
     * 如果有，则需要在此过程中拦截back操作
     */
    private boolean hasBackHandlingFragment() {
        // Only visible BaseFragment instances count, so a hidden fragment that is still loading
        // does not block back; a null or empty fragment list gives false.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment && fragment.isVisible()) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.isLoading()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onMidLeftClick() {
        ComponentName componentName = getComponentName();
        String name = componentName.getClassName();
        String configActivityName = ConfigActivity.class.getName();
        if (!TextUtils.equals(name, configActivityName)) {
            ActionStat.startDebugAction(this);
        }
    }

    /**
     * 修改loading界面状态
     */
    private void showLoadingState(int state, String msg) {
        // Does nothing before initViews has set the pager; otherwise it sets state and message and
        // shows the pager. States used in this class are 1 (showLoadingPager), 2
        // (showLoadingDialog, showErrorPager) and 3 (showLoadingMessage, showLoadingRes).
        if (loadingPager == null)
            return;
        loadingPager.setState(state, msg);
        loadingPager.setVisibility(View.VISIBLE);
    }

    /**
     * 标致退出应用
     */
    public static void exitAll(Context context) {
        // The flag is set before exitApp, so any page created afterwards for which isCollected
        // holds finishes itself in handleExitFlag.
        exitFlag = true;
        BaseAbsActivity.exitApp(context);
    }

    /**
     * 处理退出应用标致
     */
    private void handleExitFlag(Bundle savedInstanceState) {
        // When isCollected holds for the saved state, a pending exit finishes this page at once;
        // without one, the stat SDK is initialized again. When it does not hold, the flag is
        // cleared so pages created normally after an exit run as usual. initPage still goes on to
        // onInitContent after finish() here.
        if (isCollected(savedInstanceState)) {
            if (exitFlag) {
                finish();
            } else {
                StatUtil.initSdk(this);
            }
        } else {
            exitFlag = false;
        }
    }

    public void setLeftTitle(int resid) {
        leftTextView.setText(resid);
        // Clears the background and compound drawables so the left button shows only the text,
        // dropping whatever icon the layout gave it.
        leftTextView.setBackgroundResource(0);
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setMidTitle(int resid) {
        midTxt.setText(resid);
    }

    protected void setRightClickType(int rightClickType) {
        this.rightClickType = rightClickType;

        // Type 3 also sets the phone icon, which makes the right button visible through
        // setRightIcon; other types only change what onRightClick does.
        if (rightClickType == 3) {
            setRightIcon(R.drawable.kaihu_icon_phone_white);
        }
    }

    public void setRightVisibility(int visible) {
        rightLayout.setVisibility(visible);
    }

    public void setRightIcon(int resid) {
        // Setting an icon or text makes the right button visible; setRightVisibility can hide it
        // again.
        rightLayout.setVisibility(View.VISIBLE);
        rightTextView.setBackgroundResource(resid);
    }

    public void setRightText(int resid) {
        rightLayout.setVisibility(View.VISIBLE);
        rightTextView.setText(resid);
    }

    public void setTitleVisibility(int visibility) {
        findViewById(R.id.titleLayout).setVisibility(visibility);
    }

    /**
     * 显示加载中界面
     */
    public void showLoadingRes(final int resId) {
        showLoadingMessage(getString(resId));
    }

    /**
     * 显示退出提示dialog
     */
    protected void showExitDialog() {
        // No dialog is shown on a finishing page, and any exception from show() is only printed.
        if (isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, false);
        String appName = getString(R.string.kaihu_app_name);
        // The app name is formatted into the leave question; confirming calls exitApplication,
        // which sets the static exit flag and exits through BaseAbsActivity.exitApp.
        dialog.setContentText(getString(R.string.kaihu_are_u_sure_to_leave, appName));
        dialog.setPositiveButton(R.string.kaihu_exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApplication();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showExitKaihuFlowDialog() {
        if (isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, false);
        int exitKaihuFlowRes = R.string.kaihu_exit_kaihu_flow;
        int mainPageTextRes = R.string.kaihu_ok;
        // When AppContextUtil reports availability, the SDK variants of the message and the
        // positive-button text are used instead of the plain flow texts.
        if (AppContextUtil.isAvailable(this)) {
            exitKaihuFlowRes = R.string.kaihu_exit_kaihu_flow_sdk;
            mainPageTextRes = R.string.kaihu_main_page_sdk;
        }
        dialog.setContentRes(exitKaihuFlowRes);
        dialog.setPositiveButton(mainPageTextRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass hook runs first; goToMainPage then unwinds the page stack to
                // MainActi.
                onGoMainActi();
                goToMainPage();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook for subclasses, called just before goToMainPage when the flow-exit dialog is
     * confirmed.
     */
    protected void onGoMainActi() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the normal activity handling, every result is forwarded to each BaseFragment the
        // support fragment manager holds, visible or not.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (isLoading()) {
            return;
        }

        if (isTaskRunning()) {
            return;
        }

        if (hasBackHandlingFragment()) {
            return;
        }

        onBackPressedAction();
    }

    /**
     * Hook between the guards and onBackAction; BrowserActivity overrides it so the web view can
     * consume the press first.
     */
    public void onBackPressedAction() {
        onBackAction();
    }

    /**
     * 返回操作
     */
    public void onBackAction() {
        // Repeats the loading and keyboard checks because this public method can be called without
        // going through onBackPressed or onLeftClick.
        if (isLoading()) {
            return;
        }

        if (isTaskRunning()) {
            return;
        }

        // The system keyboard is hidden before whatever dialog or finish() clickBack leads to.
        hideKeyboardIfShown();
        clickBack();
    }

    /**
     * The page's back action, by backType. Step screens override it.
     */
    public void clickBack() {
        // backType 2 asks before exiting the app, 1 asks before leaving the flow for the main
        // page, 5 calls onBackTypeThree, and 0 or any other value just finishes.
        if (backType == 2) {
            showExitDialog();
        } else if (backType == 1) {
            showExitKaihuFlowDialog();
        } else if (backType == 5) {
            onBackTypeThree();
        } else {
            finish();
        }
    }

    /**
     * Empty by default, so backType 5 does nothing unless a subclass overrides this.
     */
    protected void onBackTypeThree() {

    }

    /**
     * 左按钮按钮响应方法
     */
    public final void onLeftClick() {
        // Same guards as onBackPressed, applied to the title bar's left button; clickLeftLayout
        // then defaults to onBackAction.
        if (isLoading()) {
            return;
        }

        if (isTaskRunning()) {
            return;
        }

        if (hasBackHandlingFragment()) {
            return;
        }

        clickLeftLayout();
    }

    protected void clickLeftLayout() {
        onBackAction();
    }

    protected void onRightClick() {
        // Type 3 shows a call dialog: CommonUtil.showCallDialog with the fixed number when
        // QsUtil.isQs339 holds, otherwise the help-call dialog. clickRightLayout runs afterwards
        // for every type, so subclasses add to this rather than replace it.
        if (rightClickType == 3) {
            if (QsUtil.isQs339(this)) {
                CommonUtil.showCallDialog(this, "90000");
            } else {
                DialogUtil.showHelpCallDialog(this);
            }
        }
        clickRightLayout();
    }

    protected void clickRightLayout() {
    }

    public void dismissProgressDialog() {
        // Skips a finishing page; otherwise it hides the loading pager whatever state it shows,
        // which is why hideLoadingPager and showContentPager both map here.
        if (isFinishing()) {
            Log.d(tag, "dismissProgressDialog isFinishing");
            return;
        }
        if (loadingPager == null)
            return;
        loadingPager.setVisibility(View.GONE);
    }

    /**
     * 退出程序
     */
    public void exitApplication() {
        exitAll(this);
    }

    public void goToMainPage() {
        // If MainActi is already in pageCollector's stack, every page above it is finished so it
        // comes back on top. Otherwise the whole stack is finished and a fresh MainActi starts,
        // unless KaihuPrefs marks it skipped, in which case no page is started.
        boolean exist = pageCollector.hasActivity(MainActi.class.getName());
        if (exist) {
            pageCollector.finishAbove(MainActi.class.getName());
        } else {
            pageCollector.finishAll();
            boolean isMainActiSkiped = KaihuPrefs.isMainActivitySkipped(this);
            if (!isMainActiSkiped) {
                startPage(MainActi.class);
            }
        }
    }

    @Override
    public void initPage(Bundle savedInstanceState) {
        // super.setContentView installs the frame layout itself, because this class's own
        // setContentView overrides add into contentLayout, which does not exist yet.
        super.setContentView(R.layout.kaihu_page_base);
        // 未安装崩溃处理器时重新初始化sdk
        Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        boolean isAvailable = (exceptionHandler instanceof CrashHandler);
        if (!isAvailable) {
            KaiHuLogger.debug(tag, "Thread.getDefaultUncaughtExceptionHandler() "
                    + (exceptionHandler == null ? null : exceptionHandler.getClass().getName()));
            StatUtil.initSdk(this);
        }

        // initViews must come first because onInitContent and the setContentView overrides use
        // contentLayout and the title views; the permission request comes last and runs even if
        // handleExitFlag has finished the page.
        initViews();
        handleExitFlag(savedInstanceState);
        onInitContent(savedInstanceState);
        initStatusBar();
        requestReqPermissions();
    }

    /**
     * 通知基类加载内容
     *
     * @param savedInstanceState 保存的实例
     */
    public void onInitContent(Bundle savedInstanceState) {
        // The default just calls initView; subclasses that override this call super so initView
        // still runs.
        initView(savedInstanceState);
    }

    /**
     * Step screens build their content here, once the base page is set up.
     */
    public void initView(Bundle savedInstanceState) {
    }

    /**
     * 删除Content所包裹的View
     */
    public void removeContentView(View view) {
        // A null view is ignored.
        if (view != null) {
            contentLayout.removeView(view);
        }
    }

    public void hideBrokerLoading() {
        if (brokerLoadingView == null)
            return;
        brokerLoadingView.setVisibility(View.GONE);
    }

    /**
     * 是否有"耗时操作"正在执行
     */
    public boolean isTaskRunning() {
        // The busy answer comes from the controller's dismissKeyboard, so the back and left-button
        // guards stop whenever it returns true; with no controller created, the answer is false.
        if (taskRunner != null) {
            return taskRunner.dismissKeyboard();
        }
        return false;
    }

    /**
     * 判断是否在加载中
     */
    public boolean isLoading() {
        // True only when the pager exists and its isLoadingShown says so; the broker loading view
        // is not checked.
        return (loadingPager != null && loadingPager.isLoadingShown());
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the listeners set in initViews; other ids are ignored.
        int id = v.getId();
        if (id == R.id.leftLayout) {
            onLeftClick();
        } else if (id == R.id.btn_reload) {
            onReload();
        } else if (id == R.id.rightLayout) {
            onRightClick();
        }
    }

    /**
     * The reload button calls this, but clickReload is empty here, so a page retries only if it
     * overrides clickReload.
     */
    protected void onReload() {
        clickReload();
    }

    protected void clickReload() {
    }

    @Override
    public void onDestroy() {
        // The keyboard controller is released before the base teardown and set to null, so
        // isTaskRunning reports false afterwards.
        if (taskRunner != null) {
            taskRunner.destroy();
            taskRunner = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key events are consumed while the loading pager shows, so onBackPressed is not
        // reached; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLoading()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void showLoadingDialog(Object obj) {
        if (isFinishing()) {
            Log.d(tag, "showProgressDialog isFinishing");
            return;
        }
        // Uses state 2, the same as showErrorPager; a non-String obj gives an empty message.
        int loadingType = 2;
        String contentStr = "";
        if (obj != null && obj instanceof String) {
            contentStr = obj.toString();
        }
        showLoadingState(loadingType, contentStr);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // A view without its own background gets the default page color on contentLayout; the view
        // is added on top of earlier content, not in place of it.
        if (view.getBackground() == null) {
            contentLayout.setBackgroundResource(R.color.kaihu_base_page_background);
        }
        contentLayout.addView(view, params);
    }

    @Override
    public void setContentView(View view) {
        if (view.getBackground() == null) {
            contentLayout.setBackgroundResource(R.color.kaihu_base_page_background);
        }
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so layout params on the root of the layout file are not
        // applied when it is added.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        if (view.getBackground() == null) {
            contentLayout.setBackgroundResource(R.color.kaihu_base_page_background);
        }
        contentLayout.addView(view);
    }

    public void setMidSmallText(String txt) {
        midSmallTxt.setText(txt);
    }

    public void setMidText(String txt) {
        midTxt.setText(txt);
    }

    protected void setBackType(int backType) {
        this.backType = backType;
    }

    public void showLoadingMessage(String msg) {
        if (isFinishing()) {
            Log.d(tag, "showProgressDialog isFinishing");
            return;
        }
        // State 3, unlike showLoadingDialog's 2.
        showLoadingState(3, msg);
    }

    public void setLeftVisibility(int visible) {
        leftLayout.setVisibility(visible);
    }

    protected void initStatusBar() {
        DisplayUtil.setStatusBarColorAuto(getWindow(), false);
    }

    public void showBrokerLoading() {
        if (brokerLoadingView == null)
            return;
        brokerLoadingView.setVisibility(View.VISIBLE);
    }

    // The step screens' names for the page's members.

    public void onEventWithQsName(String event) {
        // Each event carries the current broker's name under qsname and goes to statEvent with
        // "0"; the info variant adds an info entry, and onEventWithNothing sends no map.
        Map<String, String> map = new HashMap<>();
        map.put("qsname", QsMgr.getQs(this).getBrokerName());
        statEvent(event, "0", map);
    }

    public void onEventWithQsName(String event, String info) {
        Map<String, String> map = new HashMap<>();
        map.put("qsname", QsMgr.getQs(this).getBrokerName());
        map.put("info", info);
        statEvent(event, "0", map);
    }

    public void onEventWithNothing(String event) {
        statEvent(event, "0", null);
    }

    /**
     * Reports that the user has done the step with this key.
     */
    public void reportKhStep(String stepKey) {
        // Same broker-name map as onEventWithQsName, but the step key is the event and statEvent
        // gets "4".
        Map<String, String> map = new HashMap<>();
        map.put("qsname", QsMgr.getQs(this).getBrokerName());
        statEvent(stepKey, "4", map);
    }

    /**
     * Opens the step that follows this page in the account-opening flow and closes this page.
     */
    public void goPopNextCls() {
        goPopNextCls(getClass());
    }

    /**
     * Asks PageRouter for the page after `after`, and asks once more from there if that answer is
     * this page's own class. Example: on step A with after = A, an answer of B starts B and
     * finishes A; a null answer leaves the page open and shows the not-found toast.
     */
    public void goPopNextCls(Class<?> after) {
        PageRouter router = PageRouter.getInstance(this);
        Class<?> next = router.getNextPage(this, after);
        if (next == getClass()) {
            // The step after `after` is this page itself: go on past it.
            next = router.getNextPage(this, next);
        }
        if (next != null) {
            startPage(next);
            finish();
        } else {
            showToastRes(R.string.kaihu_not_find_page);
        }
    }

    public void goTo(Class<?> target) {
        startPage(target);
    }

    public void goTo(Intent intent) {
        startIntent(intent);
    }

    public void addTaskId(int taskId) {
        addTask(taskId);
    }

    public void addTaskId(String taskId) {
        // Only a non-empty all-digit string is used: "12" adds task 12, while "", "1a" and "-3"
        // are ignored; a digit string beyond int range makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(taskId) && TextUtils.isDigitsOnly(taskId)) {
            addTask(Integer.parseInt(taskId));
        }
    }

    public boolean isProgressIng() {
        return isLoading();
    }

    public void showProgressDialog(int resId) {
        showLoadingRes(resId);
    }

    public void showProgressDialog(String msg) {
        showLoadingMessage(msg);
    }

    public void showLoadingPager(int resId) {
        showLoadingState(1, getString(resId));
    }

    public void hideLoadingPager() {
        dismissProgressDialog();
    }

    public void showContentPager() {
        dismissProgressDialog();
    }

    /**
     * Shows the error page with its reload button; obj is the error's text, if any.
     */
    public void showErrorPager(Object obj) {
        // A String obj is shown as the message; anything else, null included, shows the generic
        // load-failure text.
        showLoadingState(2, obj instanceof String ? (String) obj : getString(R.string.kaihu_load_fail_tip));
    }

    public void toast(int resId) {
        showToastRes(resId);
    }

    public void toast(String text) {
        showToastText(text);
    }

    public void showToast(int resId) {
        showToastRes(resId);
    }

    public void showToast(String text) {
        showToastText(text);
    }

    public void hideSoftInputFromWindow() {
        hideKeyboardIfShown();
    }

    /**
     * Hides the keyboards; true when the app's own keyboard was open, so that the key press that
     * closed it is used up.
     */
    public boolean hideKeyBoard() {
        hideKeyboardIfShown();
        return isTaskRunning();
    }

    /**
     * Shows the fragment as the page's content.
     */
    public void showFrament(Fragment fragment) {
        // Replaces the fragments in contentLayout and commits allowing state loss, so a call after
        // the state is saved does not throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentLayout, fragment)
                .commitAllowingStateLoss();
    }

    public void goToWebViewPagerIntent(String url) {
        // The empty title makes BrowserActivity show the page's own title once it has loaded.
        startIntent(BrowserActivity.createIntent(this, "", url));
    }

    public void showGoMainPageDialog() {
        showExitKaihuFlowDialog();
    }

    public void gotoMainActi() {
        goToMainPage();
    }

    public void setMidText(int resId) {
        midTxt.setText(resId);
    }

    public void setTitleBarVisible(int visibility) {
        setTitleVisibility(visibility);
    }

    public void setLeftLayoutVisible(int visibility) {
        setLeftVisibility(visibility);
    }

    public void setLeftTvText(int resId) {
        setLeftTitle(resId);
    }

    public void setRightTvText(int resId) {
        setRightText(resId);
    }

    public void setRightTvText(String text) {
        rightLayout.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
    }

    public void setRightTvTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    public KeyboardController getCustomSoftInput() {
        // Created once on first use and kept until onDestroy; isTaskRunning can only report busy
        // after this has been called.
        if (taskRunner == null) {
            taskRunner = new DialogKeyboardController(this);
        }
        return taskRunner;
    }

    /**
     * The runtime permissions this page needs; asked for when the page is set up.
     */
    protected Permission[] getReqPermissions() {
        return null;
    }

    private void requestReqPermissions() {
        // Only the permissions that checkGranted reports missing are requested, all in one call; a
        // null or empty array, or all permissions granted, means no request.
        Permission[] permissions = getReqPermissions();
        if (permissions == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Permission permission : permissions) {
            if (!permission.checkGranted(this)) {
                names.add(permission.getName());
            }
        }
        if (!names.isEmpty()) {
            ActivityCompat.requestPermissions(this, names.toArray(new String[0]), REQ_PAGE_PERMISSIONS);
        }
    }
}
