/*
 * Base class for in-app keyboards bound to an EditText. The constructor asks the subclass for its
 * KeyboardView and attaches actionListener. openKeyboard either applies a type and shows the
 * keyboard, or switches type if it is already showing; the keyboards come from the KeyboardManager
 * cache. actionListener first offers each key to an optional KeyInterceptor, then edits the
 * EditText's Editable according to the key code and the current keyboardType. Subclasses supply
 * showing, hiding and cleanup.
 */
package com.evtanix.plat.kaihu.util.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.Editable;
import android.widget.EditText;

import com.evtanix.plat.kaihu.util.ToastUtil;

public abstract class KeyboardController {
    /**
     * Starts at 0, so applying type 0 first returns false and never calls setKeyboard.
     */
    protected int keyboardType;
    protected EditText editText;
    protected KeyboardView keyboardView;
    protected Activity activity;
    private KeyInterceptor interceptor = null;

    /**
     * Both services stay null when the device or ringer mode does not allow them; feedback for
     * that kind is then skipped.
     */
    private Vibrator vibrator = null;
    private AudioManager audioManager = null;

    protected KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onPress(int primaryCode) {
            // Key code 0 gets no vibration or sound.
            if (primaryCode == 0) {
                return;
            }

            if (vibrator != null) {
                vibrator.vibrate(100);
            }

            if (audioManager != null) {
                int feedback;
                // Delete and done get their own click sounds; every other key plays the standard
                // one at volume 0.8.
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE:
                        feedback = AudioManager.FX_KEYPRESS_DELETE;
                        break;
                    case Keyboard.KEYCODE_DONE:
                        feedback = AudioManager.FX_KEYPRESS_RETURN;
                        break;
                    default:
                        feedback = AudioManager.FX_KEYPRESS_STANDARD;
                }
                audioManager.playSoundEffect(feedback, 0.8f);
            }
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // do nothing if interceptor returns true
            if (interceptor != null && interceptor.onKey(primaryCode, keyCodes)) {
                return;
            }

            // With no target field, the key is dropped after the interceptor has seen it.
            if (editText == null) {
                return;
            }

            Editable editable = editText.getText();
            // Cursor position used by every branch below for deleting, inserting and moving.
            int start = editText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                dismissKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
                if (editable != null && editable.length() > 0) {
                    // type 2: date keyboard
                    if (keyboardType == 2 && ("长期".equals(editable.toString())) && start > 0) {
                        editable.clear();
                        return;
                    }

                    if (start > 0) {
                        // Removes the character just before the cursor; at position 0 nothing is
                        // removed.
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                // toggle between the letter keyboards (5, 6) and the number keyboard (4)
                if (keyboardType == 5 || keyboardType == 6) {
                    switchKeyboard(editText, 4);
                } else {
                    switchKeyboard(editText, 5);
                }
            } else if (primaryCode == 57421) {
                // Code 57421 moves the cursor one place right unless it is at the end; code 57419
                // moves it one place left unless it is at 0.
                if (start < editText.length()) {
                    editText.setSelection(start + 1);
                }
            } else if (primaryCode == 57419) {
                if (start > 0) {
                    editText.setSelection(start - 1);
                }
            } else if (primaryCode == 88) {
                // type 1: id card keyboard
                if (keyboardType == 1) {
                    // Code 88 inserts as the char 'X'. On the id card keyboard it is
                    // accepted only at index 17 or later: with 17 characters typed, it becomes the
                    // 18th.
                    if (start < 17) {
                        ToastUtil.showText(activity, "身份证只有最后一位才可能是X");
                    } else {
                        editable.insert(start, Character.toString((char) primaryCode));
                    }
                } else {
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            } else if (primaryCode == -200) {
                // ignored
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                // shift: toggle between upper (6) and lower (5) letter keyboards
                if (keyboardType == 6) {
                    switchKeyboard(editText, 5);
                } else {
                    switchKeyboard(editText, 6);
                }
            } else if (primaryCode == -100) {
                // Replaces all the text with the phrase and leaves the cursor after it.
                editable.clear();
                editable.insert(0, "长期");
            } else {
                // On type 2, typing over the phrase replaces it: e.g. text "长期" plus key '2' gives
                // "2".
                if (keyboardType == 2) {
                    if ("长期".equals(editable.toString())) {
                        start = 0;
                        editable.clear();
                    }
                }
                // The code is inserted as a character, e.g. 49 inserts "1" at the cursor.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onText(CharSequence text) {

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
     * createKeyboardView runs here, before subclass fields are initialized, and must return a
     * non-null view.
     */
    public KeyboardController(Activity activity) {
        this.activity = activity;

        keyboardView = createKeyboardView();
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(actionListener);
    }

    /**
     * Always rebinds editText, even when the type is unchanged. Returns true only when the type
     * changed and a new keyboard was set. Keyboards are shared instances from the KeyboardManager
     * cache.
     */
    protected boolean applyKeyboard(EditText editText, int type) {
        this.editText = editText;
        if (keyboardType == type) {
            return false;
        }

        keyboardType = type;
        keyboardView.setKeyboard(KeyboardManager.getInstance().getKeyboard(type));

        return true;
    }


    protected abstract KeyboardView createKeyboardView();

    public abstract boolean isShowing();

    public abstract void destroy();

    protected abstract void hide();

    protected void initAudio() {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Click sounds are turned off when the ringer is silent or on vibrate.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            audioManager = null;
        }
    }

    protected void initVibrator() {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator get no haptic feedback.
        if (!vibrator.hasVibrator()) {
            vibrator = null;
        }
    }

    /**
     * Returns whether a hide actually took place.
     */
    public boolean dismissKeyboard() {
        if (isShowing()) {
            hide();
            return true;
        } else {
            return false;
        }
    }

    protected void releaseServices() {
        audioManager = null;
        vibrator = null;
    }

    protected abstract void onTypeChanged(int type);

    protected abstract void showDialog(int type);

    protected void switchKeyboard(EditText editText, int type) {
        // onTypeChanged runs only when the type actually changed.
        if (!applyKeyboard(editText, type)) {
            return;
        }

        onTypeChanged(type);
    }

    public void setInterceptor(KeyInterceptor interceptKeyboardActionListener) {
        this.interceptor = interceptKeyboardActionListener;
    }

    public void openKeyboard(EditText editText, int type) {
        // Opening is ignored while the activity window lacks focus.
        if (!activity.hasWindowFocus()) {
            return;
        }

        if (!isShowing()) {
            // When hidden, the type is applied and then shown. When showing, only a switch
            // happens, and a repeated type just rebinds the EditText.
            applyKeyboard(editText, type);
            showDialog(type);
        } else {
            switchKeyboard(editText, type);
        }
    }

    public interface KeyInterceptor {
        /**
         * if true is returned, will intercept default action on key pressed
         */
        boolean onKey(int primaryCode, int[] keyCodes);
    }
}
