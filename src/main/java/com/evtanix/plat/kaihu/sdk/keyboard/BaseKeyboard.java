/*
 * Abstract base for an in-app soft keyboard on KeyboardView. Subclasses provide the view and the
 * show, hide and restart steps; this class turns key presses into edits of the bound EditText.
 * showKeyboard binds an EditText and a type, and changeKeyboardType installs the cached layout for
 * that type. The shared listener applies each key: delete, cursor moves, shift and mode switches,
 * the long-term date value, and X placement for ID cards. An optional intercept listener sees
 * every key first and can consume it. Click sound and vibration run only after enableSound or
 * enableVibrator, and stop after release.
 */
package com.evtanix.plat.kaihu.sdk.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.Editable;
import android.widget.EditText;

import com.evtanix.plat.kaihu.sdk.util.ToastUtils;

/**
 * 键盘
 */

public abstract class BaseKeyboard {

    /**
     * Text that means a date with no expiry. In date mode key -100 writes it, and it is handled as
     * one unit: a single delete or any typed key clears it.
     */
    public static final String LONG_TERM_EFFECTIVE = "长期";

    /**
     * 身份证，仅限包含X
     */
    public static final int TYPE_FOR_IDCARD = 1;

    /**
     * 日期
     */
    public static final int TYPE_FOR_DATE = 2;

    /**
     * 纯数字
     */
    public static final int TYPE_FOR_NUM = 3;

    /**
     * Reached by key -2 from the letter layouts. KeyboardCache has no case for it and builds the
     * default symbol layout.
     */
    public static final int TYPE_FOR_NUM_WITH_TITLE = 4;

    /**
     * 小写键盘
     */
    public static final int TYPE_FOR_LOWER_CASE = 5;

    /**
     * 大写键盘,区别在于有明显的上档键
     */
    public static final int TYPE_FOR_UPPER_CASE = 6;

    /**
     * 有小数点的数字键盘
     */
    public static final int TYPE_FOR_NUM_DOT = 7;

    protected KeyboardView keyboardView;

    /**
     * Target of all edits, set by changeKeyboardType. While it is null, onKey returns after the
     * intercept check.
     */
    protected EditText mEditText;

    /**
     * 键盘类型
     */
    protected int mType;

    protected Activity mActi;

    /**
     * A null value means no click sound. It is set only by enableSound and cleared by release.
     */
    private AudioManager audioManager;

    /**
     * A null value means no vibration. It is set only by enableVibrator and cleared by release.
     */
    private Vibrator vibrator;

    /**
     * 定义一个拦截键事件处理的接口
     * 在{@link BaseKeyboard#setInterceptKeyboardActionListener(OnInterceptKeyListener) }里响应
     */
    public interface OnInterceptKeyListener {

        /**
         * Return true to consume the key, which skips the default handling in onKey.
         */
        boolean onKey(int primaryCode, int[] keyCodes);
    }

    /**
     * Single slot: a later set replaces the earlier listener, and null removes it.
     */
    private OnInterceptKeyListener mInterceptKeyboardActionListener = null;

    /**
     * 设置是否拦截键盘事件,只支持一次setInterceptKeyboardActionListener
     */
    public void setInterceptKeyboardActionListener(
            OnInterceptKeyListener interceptKeyboardActionListener) {
        this.mInterceptKeyboardActionListener = interceptKeyboardActionListener;
    }

    /**
     * initKeyBoardView runs inside this constructor, before subclass field initializers and
     * constructor bodies, so a subclass must build everything it needs there.
     */
    public BaseKeyboard(Activity acti) {
        this.mActi = acti;
        keyboardView = initKeyBoardView();
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(listener);
    }

    protected abstract KeyboardView initKeyBoardView();

    public abstract boolean isShowing();

    public abstract void onDestroy();

    protected abstract void onShow(int type);

    protected abstract void onRestart(int type);

    protected abstract void onHide();

    /**
     * 继承子类的回调
     */
    protected KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {
            // Code 0 gives no feedback.
            if (primaryCode == 0) {
                return;
            }
            if (vibrator != null) {
                vibrator.vibrate(100);
            }
            if (audioManager != null) {
                // Delete and cancel keys get their own sounds; every other key plays the standard
                // click at volume 0.8.
                int soundId = AudioManager.FX_KEYPRESS_STANDARD;
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE:
                        soundId = AudioManager.FX_KEYPRESS_DELETE;
                        break;
                    case Keyboard.KEYCODE_CANCEL:
                        soundId = AudioManager.FX_KEYPRESS_RETURN;
                        break;
                }
                audioManager.playSoundEffect(soundId, 0.8f);
            }
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // The intercept check comes before the EditText null check, so a listener still
            // receives keys while no field is bound.
            if (mInterceptKeyboardActionListener != null) {
                boolean doIntercept = mInterceptKeyboardActionListener.onKey(primaryCode, keyCodes);
                if (doIntercept) {
                    return;
                }
            }
            if (mEditText == null) {
                return;
            }
            Editable editable = mEditText.getText();
            // Edits use only the selection start; a selected range is not replaced.
            int start = mEditText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
                if (editable != null && editable.length() > 0) {
                    // In date mode the long-term text is removed whole by one delete, unless the
                    // cursor is at 0.
                    if (mType == TYPE_FOR_DATE && LONG_TERM_EFFECTIVE.equals(editable.toString())) {
                        if (start > 0) {
                            editable.clear();
                        }
                    } else {
                        if (start > 0) {
                            // Removes the character before the cursor. For example, "1234" with
                            // the cursor at 2 becomes "134".
                            editable.delete(start - 1, start);
                        }
                    }

                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                // Shift toggles between the two letter layouts. From any other type it goes to
                // upper case.
                if (mType == TYPE_FOR_UPPER_CASE) {
                    restartInput(mEditText, TYPE_FOR_LOWER_CASE);
                } else {
                    restartInput(mEditText, TYPE_FOR_UPPER_CASE);
                }
            } else if (primaryCode == -2) {
                // Key -2 switches from letters to TYPE_FOR_NUM_WITH_TITLE, and from any other type
                // to lower case.
                if (mType == TYPE_FOR_UPPER_CASE || mType == TYPE_FOR_LOWER_CASE) {
                    restartInput(mEditText, TYPE_FOR_NUM_WITH_TITLE);
                } else {
                    restartInput(mEditText, TYPE_FOR_LOWER_CASE);
                }
            } else if (57419 == primaryCode) {// 左移
                if (start > 0) {
                    mEditText.setSelection(start - 1);
                }
            } else if (57421 == primaryCode) {// 右移

                if (start < mEditText.length()) {
                    mEditText.setSelection(start + 1);
                }
            } else if (primaryCode == 88) {
                // 88 is 'X'. In ID card mode it is accepted only at index 17 or later,
                // the 18th character. In other modes it is inserted like any other key.
                if (mType == TYPE_FOR_IDCARD) {
                    if (start < 17) {
                        ToastUtils.show(mActi, "身份证只有最后一位才可能是X");
                    } else {
                        editable.insert(start, Character.toString((char) primaryCode));
                    }
                } else {
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            } else if (primaryCode == -200) {
                // 不做处理
            } else if (primaryCode == -100) {//长期有效
                editable.clear();
                editable.insert(0, LONG_TERM_EFFECTIVE);
            } else {
                // 输入的时候，如果当前的是长期，删除掉
                if (mType == TYPE_FOR_DATE && LONG_TERM_EFFECTIVE.equals(editable.toString())) {
                    editable.clear();
                    start = 0;
                }
                // The key code is inserted as a single char, so layout codes must be character
                // values. For example, code 49 inserts '1'.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }


        @Override
        public void onText(CharSequence text) {
            // 无需实现，默认没有文字输入
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * 是否成功切换键盘类型
     */
    protected boolean changeKeyboardType(EditText editText, int type) {
        // The EditText is rebound even when the type is unchanged, so one keyboard can move to
        // another field. Returns true only when the layout was actually replaced; mType starts at
        // 0, so the first call with a real type always swaps.
        this.mEditText = editText;
        if (this.mType == type) {
            return false;
        }
        this.mType = type;
        // Layouts come from the shared KeyboardCache, so each type's Keyboard object is built once
        // and reused.
        keyboardView.setKeyboard(KeyboardCache.getInstance().getKeyboard(type));
        return true;
    }

    /**
     * onRestart runs only when the type changed; binding a new field with the same type does not
     * trigger it.
     */
    protected void restartInput(EditText acti, int type) {
        if (!changeKeyboardType(acti, type)) {
            return;
        }
        onRestart(type);
    }

    protected void release() {
        audioManager = null;
        vibrator = null;
    }

    /**
     * 播放按键音
     */
    protected void enableSound() {
        // Sound stays off if the ringer is silent or on vibrate at the moment of this call. Later
        // ringer changes are not tracked.
        audioManager = (AudioManager) mActi.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.audioManager = null;
        }
    }

    /**
     * 震动
     */
    protected void enableVibrator() {
        // Left null on devices without a vibrator; onPress checks for that.
        vibrator = (Vibrator) mActi.getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            vibrator = null;
        }
    }

    /**
     * 隐藏键盘
     */
    public boolean hideKeyboard() {
        // Returns whether anything was hidden; onHide is called only while isShowing() is true.
        if (isShowing()) {
            onHide();
            return true;
        }
        return false;
    }

    /**
     * 展示软键盘
     */
    public void showKeyboard(EditText editText, int type) {
        // Does nothing while the activity lacks window focus. If the keyboard is already showing,
        // only the field and layout are switched through restartInput. Otherwise the type is set
        // before onShow, so the right layout is in place first.
        if (!mActi.hasWindowFocus()) {
            return;
        }
        if (!isShowing()) {
            changeKeyboardType(editText, type);
            onShow(type);
        } else {
            restartInput(editText, type);
        }

    }
}
