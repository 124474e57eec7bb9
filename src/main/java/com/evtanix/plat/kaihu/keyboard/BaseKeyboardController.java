/*
 * Holds the shared state of an in-app soft keyboard: the target EditText, the current keyboard
 * type, and optional sound and vibration feedback. The constructor gets the KeyboardView from the
 * subclass and wires it to a KeyboardActionHandler. showKeyboard either shows the keyboard with
 * the requested type or, if it is already showing, switches the type through restartInput.
 * Subclasses define how to show, hide and restart, and keyboard layouts come from KeyboardCache by
 * type constant.
 */
package com.evtanix.plat.kaihu.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.EditText;

public abstract class BaseKeyboardController {
    // 日期类型中表示“长期”的文字
    public static final String LONG_TERM_EFFECTIVE = "长期";

    public static final int TYPE_FOR_IDCARD = 1;
    public static final int TYPE_FOR_DATE = 2;
    public static final int TYPE_FOR_NUM = 3;
    public static final int TYPE_FOR_NUM_WITH_TITLE = 4;  // 带标题的9宫格数字
    public static final int TYPE_FOR_LOWER_CASE = 5;  // 26个字母小写键盘
    public static final int TYPE_FOR_UPPER_CASE = 6;  // 26个字母大写键盘
    public static final int TYPE_FOR_NUM_DOT = 7;  // 只有数字和 '.' 的键盘

    public interface KeyInterceptListener {
        // return true if the key is intercepted, false otherwise.
        boolean onKey(int primaryCode, int[] keyCodes);
    }

    // 在默认处理之前拦截按键事件
    KeyInterceptListener mInterceptKeyboardActionListener = null;
    protected Activity mActi;
    /**
     * Starts at 0, which matches no TYPE_ constant, so the first changeKeyboardType call always
     * loads a keyboard.
     */
    protected int mType;
    protected EditText mEditText;
    protected KeyboardView keyboardView;
    Vibrator vibrator = null;
    AudioManager audioManager;
    /**
     * Field initializers run before the constructor body, so this listener is already set when it
     * is attached to the view.
     */
    protected KeyboardView.OnKeyboardActionListener listener = new KeyboardActionHandler(this);

    public BaseKeyboardController(Activity activity) {
        this.mActi = activity;
        // initKeyBoardView runs inside this constructor, before any subclass field initializers,
        // so subclass state it assigns must not be reset by those initializers.
        keyboardView = initKeyBoardView();
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(listener);
    }

    /**
     * Always rebinds mEditText, even when the type is unchanged. It returns true only when the
     * keyboard was swapped, e.g. going from 5 to 5 returns false and going from 5 to 6 returns
     * true.
     */
    protected boolean changeKeyboardType(EditText ed, int type) {
        mEditText = ed;
        if (mType == type) {
            return false;
        }

        mType = type;
        keyboardView.setKeyboard(KeyboardCache.getInstance().getKeyboard(type));
        return true;
    }

    protected void enableSound() {
        audioManager = (AudioManager) mActi.getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode is checked only once, here, and later ringer changes are not seen.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            audioManager = null;
        }
    }

    protected void enableVibrator() {
        vibrator = (Vibrator) mActi.getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            vibrator = null;
        }
    }

    public boolean hideKeyboard() {
        if (isShowing()) {
            onHide();
            return true;
        }
        return false;
    }

    protected void release() {
        audioManager = null;
        vibrator = null;
    }

    protected abstract KeyboardView initKeyBoardView();

    public abstract boolean isShowing();

    public abstract void onDestroy();

    protected abstract void onHide();

    protected abstract void onRestart(int type);

    protected abstract void onShow(int type);

    protected void restartInput(EditText ed, int type) {
        if (!changeKeyboardType(ed, type)) {
            return;
        }
        onRestart(type);
    }

    public void setInterceptKeyboardActionListener(KeyInterceptListener interceptKeyboardActionListener) {
        this.mInterceptKeyboardActionListener = interceptKeyboardActionListener;
    }

    public void showKeyboard(EditText ed, int type) {
        // Without window focus the call is ignored entirely, including the EditText and type
        // switch.
        if (!mActi.hasWindowFocus()) {
            return;
        }

        if (!isShowing()) {
            changeKeyboardType(ed, type);
            onShow(type);
        } else {
            restartInput(ed, type);
        }
    }
}
