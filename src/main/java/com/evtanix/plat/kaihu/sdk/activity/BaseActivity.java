/*
 * Wraps each SDK screen in a shared frame. onInit inflates new_base_activity and wires the title,
 * back bar, action area and loading pager, then handles state restoration and calls the onCreate6
 * hook where subclasses set their content. The setContentView overloads add the subclass layout
 * into contentContainer rather than replacing the window content. Back handling from the key, the
 * back bar and onBackPressed is blocked while loading, while the custom keyboard is shown or while
 * a visible fragment is loading. After that, goBack chooses its behaviour from backType. A static
 * exitFlag shared by all instances makes activities restored after exitApp finish themselves.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.component.LoadingPager;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.fragment.BaseFragment;
import com.evtanix.plat.kaihu.sdk.listener.ThrottledClickListener;
import com.evtanix.plat.kaihu.sdk.manager.QsIdUtil;
import com.evtanix.plat.kaihu.sdk.stat.EventTracker;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.DialogUtils;
import com.evtanix.plat.kaihu.sdk.util.DisplayUtil;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.crash.CrashHandler;
import com.evtanix.plat.kaihu.sdk.keyboard.BaseKeyboard;
import com.evtanix.plat.kaihu.sdk.view.ConfirmDialog;
import com.evtanix.plat.kaihu.sdk.view.ExitReasonDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public abstract class BaseActivity extends BaseAbsActivity {

    /**
     * Target of every setContentView overload. It is found in initViews, so adding content before
     * onInit has run would fail.
     */
    protected FrameLayout contentContainer;
    private RelativeLayout bottomBar;
    protected RelativeLayout actionContainer;
    protected View headerView;

    private TextView titleText;
    private TextView subtitleText;
    private TextView backText;
    protected TextView actionText;

    protected LoadingPager loadingPager;

    private View shadowView;
    /**
     * 2 shows the exit dialog, 1 the finish dialog and 4 the exit-reason dialog; any other value,
     * including the default 0, simply finishes.
     */
    protected int backType;
    /**
     * Passed to ExitReasonDialog; setBackType resets it to 1.
     */
    private int reasonType = 1;

    /**
     * Static, so it is shared by every instance. exitApp sets it; handleRestore clears it whenever
     * an activity is created without saved state.
     */
    private static boolean exitFlag;
    /**
     * onActionClick acts only when this equals 3; with the default -1 the action area click does
     * nothing.
     */
    private int sourceType = -1;
    /**
     * When non-null, back handling first asks it to hide and stops if it did; onDestroy releases
     * it.
     */
    private BaseKeyboard keyboard = null;
    List<Bitmap> bitmaps = null;

    /**
     * 选择退出原因
     */
    private void showExitReasons() {
        // Skips the dialog while finishing so nothing attaches to a closing window. Any selection
        // runs onBackConfirmed and then backToMain.
        if (isFinishing()) {
            return;
        }

        ExitReasonDialog exitReasonDialog = new ExitReasonDialog(this);
        exitReasonDialog.showReasons(reasonType, new ExitReasonDialog.OnReasonSelectedListener() {
            @Override
            public void onReasonSelected(String reason) {
                onBackConfirmed();
                backToMain();
            }
        });
    }

    /**
     * Does nothing before initViews has set the pager. showProgressDialogText passes 1,
     * showProgressDialog 2 and showProgressMessage 3; the pager is shown each time, and isLoading
     * later reads from it.
     */
    private void setLoadingState(int type, String message) {
        if (loadingPager == null) {
            return;
        }
        loadingPager.showLoadingPager(type, message);
        loadingPager.setVisibility(LoadingPager.VISIBLE);
    }

    private void handleEmptyAction() {
        // 故意触发NullPointerException
        List<Bitmap> bitmaps = null;
        bitmaps.get(1);
    }

    private void loadBitmaps() {
        if (bitmaps == null) {
            bitmaps = new ArrayList<Bitmap>();
        }
        for (int i = 0; i < 10; i++) { // for each time add 3 bitmaps
            Logger.log(this.tag, "decodeResource");
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_logo));
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_logo));
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_logo));
        }
    }

    /**
     * The flag is set before clearAndExit, so if the process survives, any of these activities
     * re-created from saved state finishes in handleRestore.
     */
    public static void exitApp(Context context) {
        exitFlag = true;
        clearAndExit(context);
    }

    /**
     * The back bar, the action container and the pager's reload button all route to onClick. The
     * action area, loading pager and shadow start hidden.
     */
    private void initViews() {
        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        bottomBar = (RelativeLayout) findViewById(R.id.left_bar);
        actionContainer = (RelativeLayout) findViewById(R.id.action_container);
        backText = (TextView) findViewById(R.id.back_arrow);
        actionText = (TextView) findViewById(R.id.actionTv);
        titleText = (TextView) findViewById(R.id.title_text);

        // 排除配置页面
        if (!getClass().getName().equals(ConfigActivity.class.getName())) {
            titleText.setOnClickListener(new ThrottledClickListener(this) {

                @Override
                public void onValidClick(View v) {
                    startPage(ConfigActivity.class);
                }
            });
        }
        subtitleText = (TextView) findViewById(R.id.subtitle_text);

        bottomBar.setOnClickListener(this);
        actionContainer.setOnClickListener(this);
        actionContainer.setVisibility(View.GONE);
        headerView = findViewById(R.id.header_container);

        loadingPager = (LoadingPager) findViewById(R.id.loading_pager);
        loadingPager.findViewById(R.id.kaihu_loading_btn_reload).setOnClickListener(this);
        loadingPager.setVisibility(LoadingPager.GONE);

        shadowView = findViewById(R.id.shadowView);
        shadowView.setVisibility(View.GONE);

        findViewById(R.id.left_icon).setOnClickListener(new ThrottledClickListener(this) {
            @Override
            public void onValidClick(View v) {
                handleEmptyAction();
            }
        });

        findViewById(R.id.new_action).setOnClickListener(new ThrottledClickListener(this) {
            @Override
            public void onValidClick(View v) {
                loadBitmaps();
            }
        });
    }

    /**
     * Returns true on the first visible BaseFragment that reports isLoading; it returns false when
     * the list is null or no fragment matches.
     */
    private boolean hasLoadingFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                boolean shouldBreak = false;
                if (fragment instanceof BaseFragment && (fragment).isVisible()) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.isLoading()) {
                        shouldBreak = true;
                    }
                }
                if (shouldBreak) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Restored with exitFlag set: finish. Restored without it: re-initialise EventTracker. Fresh
     * creation: clear exitFlag, so a later launch after an exit is not closed.
     */
    private void handleRestore(Bundle savedInstanceState) {
        if (isCollected(savedInstanceState)) {
            if (exitFlag) {
                finish();
            } else {
                EventTracker.init(this);
            }
        } else {
            exitFlag = false;
        }
    }

    /**
     * If MainActi is tracked, its name is handed to finishBeforeActi. Otherwise every tracked
     * activity is finished, and MainActi is started unless prefs mark the main screen as skipped.
     */
    public void backToMain() {
        if (activityMgr.existActi(MainActi.class.getName())) {
            activityMgr.finishBeforeActi(MainActi.class.getName());
        } else {
            activityMgr.finishAllActi();
            if (!KaihuPrefs.isMainActivitySkipped(BaseActivity.this)) {
                //应用启动时没有首页，则启动首页，有首页则直接退出，回退到首页
                startPage(MainActi.class);
            }
        }
    }

    public void setActionVisibility(int visibility) {
        actionContainer.setVisibility(visibility);
    }

    /**
     * Setting text also makes the action container visible; initViews hid it.
     */
    public void setActionText(int resid) {
        actionContainer.setVisibility(View.VISIBLE);
        actionText.setText(resid);
    }

    protected void applyStatusBarColor() {
        DisplayUtil.applyAutoStatusBarColor(getWindow(), false);
    }

    /**
     * Looks up header_container on each call; it is the same view stored in headerView.
     */
    public void setHeaderVisibility(int visibility) {
        findViewById(R.id.header_container).setVisibility(visibility);
    }

    /**
     * Only a String argument becomes the message; null or any other type shows an empty message.
     */
    protected void showProgressDialog(Object object) {
        if (isFinishing()) {
            Log.d(tag, "showProgressDialog isFinishing");
            return;
        }

        String message = "";
        if (object != null && object instanceof String) {
            message = object.toString();
        }
        setLoadingState(2, message);
    }

    /**
     * The confirm button leads to onExitConfirm and then exitApp. show() is wrapped because
     * showing a dialog whose window is no longer valid throws.
     */
    protected void showExitDialog() {
        if (isFinishing()) {
            return;
        }

        final ConfirmDialog dialog = new ConfirmDialog(this, false);

        dialog.setMessage(getString(R.string.sdk_settings_exit_now,
                getString(R.string.app_name)));
        dialog.setConfirmButton(R.string.kaihu_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onExitConfirm();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm button, labelled cancel_finish_register, runs onBackConfirmed and then
     * backToMain.
     */
    protected void showFinishDialog() {
        if (isFinishing()) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setMessageById(R.string.finish_register_dialog_msg);
        dialog.setConfirmButton(R.string.cancel_finish_register, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackConfirmed();
                backToMain();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgressDialogById(int resid) {
        showProgressDialogText(getString(resid));
    }

    protected void showProgressDialogText(String message) {
        if (isFinishing()) {
            Log.d(tag, "showProgressDialog isFinishing");
            return;
        }
        setLoadingState(1, message);
    }

    public void showProgressMessageById(int resid) {
        showProgressMessage(getString(resid));
    }

    public void showProgressMessage(String message) {
        if (isFinishing()) {
            Log.d(tag, "showProgressDialog isFinishing");
            return;
        }
        setLoadingState(3, message);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // Calls the superclass setContentView directly, because this class's override adds into
        // contentContainer, which does not exist until initViews runs.
        super.setContentView(R.layout.new_base_activity);
        // EventTracker is initialised here only when the default uncaught-exception handler is not
        // a CrashHandler; the current handler's class is logged first.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Logger.log(tag, "Thread.getDefaultUncaughtExceptionHandler() "
                    + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
            // 初始化统计器
            EventTracker.init(this);
        }
        // initViews runs before handleRestore and onCreate6, so subclasses can call setContentView
        // and the title setters in onCreate6.
        initViews();

        handleRestore(savedInstanceState);
        // 初始化布局和参数
        onCreate6(savedInstanceState);

        // Applied after the subclass hook, so subclass setup in onCreate6 does not undo it.
        applyStatusBarColor();
    }

    /**
     * Empty hook called from onInit after the base views are wired; subclasses build their content
     * here.
     */
    public void onCreate6(Bundle savedInstanceState) {

    }

    /**
     * Order matters: a loading pager blocks the press, a shown custom keyboard consumes it, the
     * soft keyboard is hidden, and only then does backType choose the dialog or finish.
     */
    public void goBack() {
        if(isLoading()){
            return;
        }
        if(hideKeyboardIfShown()){
            return;
        }
        hideKeyboard();
        if (backType == 2) {
            showExitDialog();
        } else if (backType == 1) {
            showFinishDialog();
        } else if (backType == 4) {
            showExitReasons();
        } else {
            finish();
        }
    }

    /**
     * 点击返回按钮处理
     */
    public final void onBottomBarClick() {
        // Applies the same gates as onBackPressed but calls goBack directly, so overriding
        // handleBackPress changes only the system back press, not the back bar.
        if(isLoading()) {
            return;
        }
        if (hideKeyboardIfShown()) {
            return;
        }

        if (hasLoadingFragment()) {
            //如果loadingFragment显示的情况下，屏蔽点击事件
            return;
        }

        goBack();
    }

    /**
     * 用户点击了右上角按钮事件
     */
    protected void onActionClick() {
        // Only sourceType 3 reacts. QsIdUtil.isQs339 decides between AppUtils.showCallDialog with
        // a fixed number and DialogUtils.showDialDialog.
        if (sourceType == 3) {
            if (QsIdUtil.isQs339(this)) {
                AppUtils.showCallDialog(this, "95000");
            } else {
                DialogUtils.showDialDialog(this);
            }
        }
    }

    /**
     * Hides the pager, which makes isLoading false again; nothing happens while finishing. It
     * needs initViews to have run, since loadingPager is used without a null check.
     */
    public void dismissProgressDialog() {
        if (isFinishing()) {
            Log.d(tag, "dismissProgressDialog isFinishing");
            return;
        }
        loadingPager.setVisibility(LoadingPager.GONE);
    }

    public void onExitConfirm() {
        exitApp(this);
    }

    /**
     * Empty hook, run before backToMain in both the finish dialog and the exit-reason dialog.
     */
    protected void onBackConfirmed() {

    }

    /** 隐藏键盘 */
    public boolean hideKeyboardIfShown() {
        // False when no keyboard is set; otherwise the keyboard's own answer about whether it hid
        // something.
        return (null != keyboard) && keyboard.hideKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to each BaseFragment in the support manager, visible or not and
        // whatever the request code; each fragment must filter for itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Final, so subclasses change back behaviour through handleBackPress or backType.
        if(isLoading()){
            return;
        }
        if (hideKeyboardIfShown()) {
            return;
        }

        if (hasLoadingFragment()) {
            //如果loadingFragment显示的情况下，屏蔽点击事件
            return;
        }

        handleBackPress();
    }

    public void handleBackPress() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        // Views with any other id are ignored.
        int id = v.getId();
        if (id == R.id.left_bar) {
            onBottomBarClick();
        } else if (id == R.id.kaihu_loading_btn_reload) {
            onReload();
        } else if (id == R.id.action_container) {
            onActionClick();
        }
    }

    protected void onReload() {
        // subclass can override this
    }

    @Override
    public void onDestroy() {
        // The keyboard is released before super.onDestroy, which unregisters the activity and
        // cancels its tasks.
        if(null != keyboard) {
            keyboard.onDestroy();
            keyboard = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while loading, so it never reaches onBackPressed; final, so
        // subclasses cannot bypass this.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLoading()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean isLoading(){
        return null != loadingPager && loadingPager.isLoading();
    }

    protected void setBackType(int backType) {
        this.backType = backType;
        this.reasonType = 1;
    }

    public void removeContentView(View view){
        if(null != view) {
            contentContainer.removeView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root's XML layout_ params, so addView applies
        // FrameLayout's default of MATCH_PARENT in both directions.
        View view = LayoutInflater.from(BaseActivity.this).inflate(layoutResID, null);
        // A layout without its own background gets white on the container; once set, that
        // background stays for any views added later.
        if(null == view.getBackground()) {
            //所有界面默认都是白色
            contentContainer.setBackgroundResource(R.color.white);
        }
        contentContainer.addView(view);
    }

    public void setBottomBarVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
    }

    public void setSubtitle(String subtitle) {
        subtitleText.setText(subtitle);
    }

    public void setTitleTextById(int titleResId) {
        titleText.setText(titleResId);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(null == view.getBackground()) {
            contentContainer.setBackgroundResource(R.color.white);
        }
        contentContainer.addView(view, params);
    }

    @Override
    public void setContentView(View view) {
        if(null == view.getBackground()) {
            contentContainer.setBackgroundResource(R.color.white);
        }
        contentContainer.addView(view);
    }
}
