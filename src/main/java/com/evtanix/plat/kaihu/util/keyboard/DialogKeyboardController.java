/*
 * Shows the custom keyboard in a bottom-anchored, non-focusable Dialog. The superclass constructor
 * calls createKeyboardView, which inflates the titled layout, then builds and configures the
 * dialog. If the activity uses adjust-resize and has a contentLayout frame, it also hooks a layout
 * listener that makes the activity's content view end at the keyboard's top edge, plus a dismiss
 * listener that restores MATCH_PARENT. The visible flag tracks show and hide; destroy detaches the
 * listeners and drops the references.
 */
package com.evtanix.plat.kaihu.util.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evtanix.plat.kaihu.R;

/**
 * 自定义键盘控制器
 */
public class DialogKeyboardController extends KeyboardController implements View.OnClickListener {

    /**
     * dialog, keyboardContainer, contentView and layoutListener are set during the superclass
     * constructor, before this class's field initializers run. That is why they have no
     * initializers. visible's initializer runs after createKeyboardView and leaves it false.
     */
    private Dialog dialog;
    private RelativeLayout keyboardContainer;
    private boolean visible = false;
    private View contentView;
    private View.OnLayoutChangeListener layoutListener;

    public DialogKeyboardController(Activity activity) {
        super(activity);
        initAudio();
        initVibrator();
    }

    /**
     * Created once and cached, so destroy can remove the same instance it added.
     */
    private View.OnLayoutChangeListener getLayoutChangeListener() {
        if (layoutListener == null) {
            layoutListener = new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout changes are ignored while the keyboard is hidden.
                    if (!isShowing()) {
                        return;
                    }

                    final View content = getContentView();
                    if (content == null) {
                        return;
                    }
                    if (keyboardContainer == null) {
                        return;
                    }
                    // Posted so the screen positions are read after the current layout pass
                    // finishes.
                    content.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because destroy may clear the container between post
                            // and run.
                            if (keyboardContainer == null) {
                                return;
                            }

                            final int[] location = new int[2];
                            keyboardContainer.getLocationOnScreen(location);
                            final int[] location2 = new int[2];
                            content.getLocationOnScreen(location2);
                            // The content's top to the keyboard's top, e.g. content at y=200 and
                            // keyboard at y=1400 gives a height of 1200.
                            final int contentHeight = location[1] - location2[1];
                            final ViewGroup.LayoutParams params = content.getLayoutParams();
                            // Skipping when the height is unchanged avoids a new layout pass every
                            // time.
                            if (params.height != contentHeight) {
                                params.height = contentHeight;
                                content.requestLayout();
                            }
                        }
                    });
                }
            };
        }
        return layoutListener;
    }

    private void setupResizeListeners() {
        // Without this frame, no dismiss or layout listener is installed at all.
        final FrameLayout root = (FrameLayout) activity.findViewById(R.id.contentLayout);
        if (root == null) {
            return;
        }

        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // The mask isolates the adjust bits, so only SOFT_INPUT_ADJUST_RESIZE turns on content
        // resizing.
        final boolean acted = (attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) ==
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (!acted) {
            return;
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                final View content = getContentView();
                if (content == null) {
                    return;
                }
                // Once dismissed, the content height returns to MATCH_PARENT, undoing the shrink
                // made by the layout listener.
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        final ViewGroup.LayoutParams params = content.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        content.requestLayout();
                    }
                });
            }
        });
        keyboardContainer.addOnLayoutChangeListener(getLayoutChangeListener());
    }

    private void configureDialog() {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // The mask includes FLAG_DIM_BEHIND but the new value does not, so dimming is cleared.
        // FLAG_NOT_FOCUSABLE keeps input focus on the activity's window behind the dialog.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // With zero decor padding, bottom gravity, full width and wrap height, the keyboard sits
        // flush with the bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    @Override
    protected boolean applyKeyboard(EditText editText, int type) {
        return super.applyKeyboard(editText, type);
    }

    @Override
    protected KeyboardView createKeyboardView() {
        // Inflated with no parent; the dialog becomes its parent at setContentView.
        keyboardContainer = (RelativeLayout) View.inflate(activity, R.layout.kaihu_keyboard_with_title, null);
        View finishImage = keyboardContainer.findViewById(R.id.tv_finish);
        if (finishImage != null) {
            finishImage.setOnClickListener(this);
        }
        dialog = new Dialog(activity, R.style.KaihuConfirmDialog);
        dialog.setContentView(keyboardContainer);

        // Must run after setContentView and before setupResizeListeners, which need both dialog
        // and keyboardContainer.
        configureDialog();

        setupResizeListeners();

        // The returned view is what the superclass wires to actionListener.
        return (KeyboardView) keyboardContainer.findViewById(R.id.keyboard_view);
    }

    @Override
    public boolean isShowing() {
        // False after destroy nulls the dialog, so a later dismissKeyboard does nothing.
        return visible && dialog != null;
    }

    @Override
    public void destroy() {
        // The null check on dialog makes a second destroy a no-op. dismissKeyboard must run before
        // dialog is cleared, because isShowing and hide both rely on it.
        if (dialog != null) {
            keyboardContainer.removeOnLayoutChangeListener(layoutListener);
            dialog.setOnDismissListener(null);
            dismissKeyboard();
            setInterceptor(null);
            dialog = null;
            activity = null;
            super.editText = null;
            releaseServices();
            keyboardView = null;
            keyboardContainer = null;
        }
    }

    @Override
    protected void hide() {
        visible = false;
        // Reached only through dismissKeyboard when isShowing is true, so dialog is not null here.
        dialog.dismiss();
    }

    @Override
    protected void showDialog(int type) {
        visible = true;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_finish) {
            // After hiding, KEYCODE_DONE goes through actionListener, so an interceptor sees it.
            // Its own DONE branch then calls dismissKeyboard, which does nothing because the
            // keyboard is already hidden.
            dismissKeyboard();
            if (actionListener != null) {
                actionListener.onKey(Keyboard.KEYCODE_DONE, null);
            }
        }
    }

    public View getContentView() {
        // Caches the first child of contentLayout; a null result is not cached and is looked up
        // again on the next call.
        if (contentView == null) {
            if (activity == null) {
                contentView = null;
                return contentView;
            }
            FrameLayout contentLayout = (FrameLayout) activity.findViewById(R.id.contentLayout);
            if (contentLayout == null) {
                contentView = null;
                return contentView;
            }
            contentView = contentLayout.getChildAt(0);
        }
        return contentView;
    }

    @Override
    protected void onTypeChanged(int type) {
    }
}
