/*
 * Shows the keyboard in a bottom-docked, non-focusable Dialog over the Activity. The base
 * constructor calls initKeyBoardView, which inflates the container, creates the dialog and sets
 * its window attributes. Only when the Activity uses adjustResize does it also register a layout
 * listener on the container and a dismiss listener on the dialog. The dismiss listener posts
 * ContentRelayoutTask to restore the content view to MATCH_PARENT, and AdjustHeightTask reads
 * mKeyBoardRl to size that content so it ends at the keyboard's top. onShow and onHide toggle the
 * flag and the dialog, and onDestroy drops every reference.
 */
package com.evtanix.plat.kaihu.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evtanix.plat.kaihu.R;

/**
 * 以底部 Dialog 形式显示的键盘
 */
public class DialogKeyboardController extends BaseKeyboardController implements View.OnClickListener {
    private boolean isShowing = false;
    /**
     * mKeyBoardRl, mDialog and mLayoutChangeListener are assigned during the super constructor, so
     * giving them field initializers would overwrite those values. It is package-visible because
     * AdjustHeightTask reads its screen position.
     */
    RelativeLayout mKeyBoardRl;
    private Dialog mDialog;

    private View mActiContentView;
    private View.OnLayoutChangeListener mLayoutChangeListener;

    public DialogKeyboardController(Activity context) {
        super(context);
        enableSound();
        enableVibrator();
    }

    private View.OnLayoutChangeListener getLayoutChangeListener() {
        if (mLayoutChangeListener == null) {
            mLayoutChangeListener = new KeyboardLayoutChangeListener(this);
        }
        return mLayoutChangeListener;
    }

    @Override
    protected boolean changeKeyboardType(EditText ed, int type) {
        return super.changeKeyboardType(ed, type);
    }

    public View getActiContentView() {
        // Only a non-null result is cached; a null result, such as before the frame has a child,
        // is looked up again on the next call.
        if (mActiContentView == null) {
            if (mActi == null) {
                mActiContentView = null;
            } else {
                FrameLayout frameLayout = (FrameLayout) mActi.findViewById(2131165299);
                if (frameLayout == null) {
                    mActiContentView = null;
                } else {
                    mActiContentView = frameLayout.getChildAt(0);
                }
            }
        }
        return mActiContentView;
    }

    private void initAdjustResize() {
        FrameLayout content = (FrameLayout) mActi.findViewById(2131165299);
        if (content == null) {
            return;
        }

        // 非adjustResize模式，不需要该回调
        int softInputMode = mActi.getWindow().getAttributes().softInputMode;
        // Only the adjust bits of softInputMode are compared, so other soft-input flags don't
        // affect the check.
        boolean isAdjustResize = ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (!isAdjustResize) {
            return;
        }

        // Both listeners are added only in adjustResize mode; otherwise the content view is never
        // resized.
        mDialog.setOnDismissListener(new KeyboardDismissListener(this));
        mKeyBoardRl.addOnLayoutChangeListener(getLayoutChangeListener());
    }

    private void initDockWindow() {
        mDialog.setCancelable(false);  // 1. 点返回键不能关闭
        mDialog.setCanceledOnTouchOutside(false); // 2. 点击外部不关闭
        Window window = mDialog.getWindow();
        // 3. 窗口不获取焦点，不遮暗背景
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Clears the decor view's padding so the container is not inset inside the dialog window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 6. 键盘在底部
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    @Override
    protected KeyboardView initKeyBoardView() {
        // 1. 初始化键盘容器
        mKeyBoardRl = (RelativeLayout) View.inflate(mActi, R.layout.item_dialog_kb_container, null);
        View keyboardCloseView = mKeyBoardRl.findViewById(R.id.iv_kb_close_bg);
        if (keyboardCloseView != null) {
            keyboardCloseView.setOnClickListener(this);
        }
        // The dialog must exist, with mKeyBoardRl already inflated, before the window and
        // adjustResize setup below, because both use it.
        mDialog = new Dialog(mActi, R.style.KeyboardDialogStyle);

        // 2. dialog
        mDialog.setContentView(mKeyBoardRl);

        // 3. dialog窗口属性
        initDockWindow();

        // 4. Activity 为 adjustResize 时随键盘调整内容高度
        initAdjustResize();

        // The base constructor then enables this view and attaches the key listener to it.
        return (KeyboardView) mKeyBoardRl.findViewById(R.id.keyboard_view);
    }

    @Override
    public boolean isShowing() {
        // Also false after onDestroy, because mDialog is null by then.
        return isShowing && mDialog != null;
    }

    @Override
    public void onClick(View v) {
        // The close button hides the keyboard and then reports KEYCODE_CANCEL.
        // KeyboardActionHandler sends that code, which is -3, through the intercept listener and
        // then to hideKeyboard, which does nothing because the keyboard is no longer showing.
        if (v.getId() == R.id.iv_kb_close_bg) {
            hideKeyboard();
            if (listener != null) {
                listener.onKey(Keyboard.KEYCODE_CANCEL, null);
            }
        }
    }

    /**
     * 释放 Dialog 及相关引用
     */
    @Override
    public void onDestroy() {
        // The null check turns repeated calls into no-ops. The dismiss listener is removed before
        // hideKeyboard, so this dismissal does not post the content reset.
        if (mDialog != null) {
            mKeyBoardRl.removeOnLayoutChangeListener(mLayoutChangeListener);
            mDialog.setOnDismissListener(null);
            hideKeyboard();
            setInterceptKeyboardActionListener(null);
            mDialog = null;
            // With mActi cleared, the controller can't be shown again.
            mActi = null;
            mEditText = null;
            release();
            keyboardView = null;
            mKeyBoardRl = null;
        }
    }

    @Override
    protected void onHide() {
        isShowing = false;
        // In adjustResize mode, this dismissal triggers KeyboardDismissListener.
        mDialog.dismiss();
    }

    /**
     * Nothing is needed here, since changeKeyboardType has already set the new keyboard on the
     * view.
     */
    @Override
    protected void onRestart(int type) {
    }

    @Override
    protected void onShow(int type) {
        isShowing = true;
        mDialog.show();
    }
}
