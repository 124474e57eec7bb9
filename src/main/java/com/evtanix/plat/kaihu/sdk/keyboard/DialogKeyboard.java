/*
 * Shows the BaseKeyboard view in a non-focusable dialog docked at the bottom of the screen, so the
 * activity's window keeps input focus. The dialog and keyboard layout are built once in
 * initKeyBoardView, during the base constructor. When the activity window uses
 * SOFT_INPUT_ADJUST_RESIZE, a layout listener on the keyboard shrinks the activity's content view
 * to end at the keyboard's top, and a dismiss listener restores it to MATCH_PARENT. Visibility is
 * tracked by the isShowing field. onDestroy detaches listeners and drops the view and activity
 * references.
 */
package com.evtanix.plat.kaihu.sdk.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evtanix.plat.kaihu.R;

/**
 * 以Dialog展示的键盘
 */
public class DialogKeyboard extends BaseKeyboard implements View.OnClickListener {

    private Dialog mDialog;
    private RelativeLayout mKeyBoardRl;
    /**
     * Set by onShow and cleared by onHide; the dialog's own state is not queried.
     */
    private boolean isShowing = false;

    /**
     * A found child view is cached and reused. A null result is looked up again on the next call.
     */
    private View mActiContentView;//Activity的内容view

    /**
     * 保留监听引用，onDestroy时移除的
     */
    private View.OnLayoutChangeListener mLayoutChangeListener;

    /**
     * 初始化键盘,需要设置好{@link Activity#setContentView(View)} 再new
     */
    public DialogKeyboard(Activity acti) {
        super(acti);
        enableSound();
        enableVibrator();
    }

    /**
     * Created once and kept, so onDestroy removes the same instance that was added.
     */
    private View.OnLayoutChangeListener getLayoutChangeListener() {
        if (mLayoutChangeListener == null) {
            mLayoutChangeListener = new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (isShowing()) {//显示时
                        final View contentView = getActiContentView();
                        if (contentView == null ||
                                mKeyBoardRl == null) {
                            return;
                        }
                        // Posted so that screen positions are read after the current layout pass.
                        contentView.post(new Runnable() {
                            public void run() {
                                if (mKeyBoardRl == null) {
                                    return;
                                }
                                int[] locationKeyboard = new int[2];
                                mKeyBoardRl.getLocationOnScreen(locationKeyboard);
                                int[] locationContent = new int[2];
                                contentView.getLocationOnScreen(locationContent);
                                // Content height is the keyboard's top minus the content's top.
                                // For example, content at y=200 and keyboard at y=1500 give 1300
                                // px. The height is written only when it differs, which avoids
                                // another layout pass once it is correct.
                                int content2KeyboardHeight = locationKeyboard[1] - locationContent[1];
                                if (contentView.getLayoutParams().height != content2KeyboardHeight) {//设置测量最大高度大小的高度
                                    contentView.getLayoutParams().height = content2KeyboardHeight;
                                    contentView.requestLayout();
                                }
                            }
                        });
                    }
                }
            };
        }
        return mLayoutChangeListener;
    }

    /**
     * Adds nothing to the base method.
     */
    @Override
    protected boolean changeKeyboardType(EditText editText, int type) {
        return super.changeKeyboardType(editText, type);
    }

    /**
     * 初始化dialog的是否cancel
     */
    private void initDockWindow() {
        // Back and outside touches cannot close the dialog; only onHide dismisses it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        Window win = mDialog.getWindow();
        // The mask includes FLAG_DIM_BEHIND but the value does not, so dimming is cleared while
        // LAYOUT_IN_SCREEN and NOT_FOCUSABLE are set. NOT_FOCUSABLE leaves key focus with the
        // activity window.
        win.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // Full-width window sized to its content, pinned to the bottom, with the system
        // input-method animation.
        win.setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    /**
     * 初始化处理{@link android.view.WindowManager.LayoutParams#SOFT_INPUT_ADJUST_RESIZE}
     */
    private void initAdjustResize() {
        FrameLayout content = (FrameLayout) mActi
                .findViewById(R.id.contentLayout);
        if (content == null) {
            return;
        }
        // 判断windows是否设置了自动调整窗口大小
        int windowInputSetting = mActi.getWindow().getAttributes().softInputMode &
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_MASK;
        boolean isAutoAdjust = (windowInputSetting == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (!isAutoAdjust) {
            return;
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                final View contentView = getActiContentView();
                if (contentView == null) {
                    return;
                }
                // Restores full height after dismiss, undoing the shrink applied by the layout
                // listener.
                contentView.post(new Runnable() {
                    public void run() {
                        contentView.getLayoutParams().height = LayoutParams.MATCH_PARENT;//设置填充父窗口高度
                        contentView.requestLayout();
                    }
                });
            }
        });
        mKeyBoardRl.addOnLayoutChangeListener(getLayoutChangeListener());
    }

    /**
     * 获取Activity的内容布局View
     */
    public View getActiContentView() {
        if (mActiContentView == null) {
            if (mActi == null) {
                mActiContentView = null;
            } else {
                FrameLayout content = (FrameLayout) mActi.findViewById(R.id.contentLayout);
                if (content == null) {
                    mActiContentView = null;
                } else {
                    mActiContentView = content.getChildAt(0);
                }
            }
        }
        return mActiContentView;
    }

    @Override
    protected KeyboardView initKeyBoardView() {
        // The layout root must be a RelativeLayout containing keyboard_view; the cancel icon is
        // optional.
        View keyboardLayout = View.inflate(mActi, R.layout.base_xml_keybord, null);
        mKeyBoardRl = (RelativeLayout) keyboardLayout;
        KeyboardView keyboardView = ((KeyboardView) keyboardLayout.findViewById(R.id.keyboard_view));
        View hideIcon = keyboardLayout.findViewById(R.id.keybord_cancel);
        if (hideIcon != null) {
            hideIcon.setOnClickListener(this);
        }
        // Runs inside the base constructor. mActi is already set, but this class's constructor
        // body, which enables sound and vibration, has not run yet.
        mDialog = new Dialog(mActi, R.style.DialogKeyboard);
        mDialog.setContentView(keyboardLayout);
        initDockWindow();
        initAdjustResize();
        return keyboardView;
    }

    @Override
    public boolean isShowing() {
        // Also false once onDestroy has cleared mDialog.
        return isShowing && mDialog != null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Hides the keyboard, then sends KEYCODE_CANCEL through listener so an intercept listener
        // sees it. Without interception, onKey calls hideKeyboard again, which returns false
        // because the keyboard is already hidden.
        if (id == R.id.keybord_cancel) {
            hideKeyboard();
            if (listener != null) {
                listener.onKey(Keyboard.KEYCODE_CANCEL, null);
            }
        }
    }

    @Override
    protected void onShow(int type) {
        isShowing = true;
        mDialog.show();
    }

    /**
     * A type change only swaps the layout inside the existing dialog, so there is nothing to
     * restart.
     */
    @Override
    protected void onRestart(int type) {

    }

    @Override
    protected void onHide() {
        isShowing = false;
        mDialog.dismiss();
    }


    @Override
    public void onDestroy() {
        // Only the first call does any work, since it nulls mDialog. The dismiss listener is
        // removed before hideKeyboard, so the content view's height is not reset here.
        if (mDialog != null) {
            mKeyBoardRl.removeOnLayoutChangeListener(mLayoutChangeListener);
            mDialog.setOnDismissListener(null);
            hideKeyboard();
            setInterceptKeyboardActionListener(null);
            mDialog = null;
            mActi = null;
            mEditText = null;
            release();
            keyboardView = null;
            mKeyBoardRl = null;
        }
    }
}
