/*
 * Turns key presses from the controller's KeyboardView into edits on the controller's current
 * EditText, reading and changing its type and restarting input for case and mode switches. An
 * intercept listener, if set, sees each key first. Special codes hide the keyboard, delete, move
 * the cursor, toggle letter case or layouts, or write the "long-term" text used by date fields.
 * Any other code is inserted as one character at the cursor. onPress gives vibration and sound
 * feedback when the controller enabled them.
 */
package com.evtanix.plat.kaihu.keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.text.Editable;
import android.widget.EditText;

import com.evtanix.plat.kaihu.util.ToastUtil;

/**
 * Handles key events of {@link BaseKeyboardController}.
 */
/*package*/ class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
    final BaseKeyboardController controller;

    /*package*/ KeyboardActionHandler(BaseKeyboardController controller) {
        this.controller = controller;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // When the intercept listener returns true, nothing below runs, including hiding on -3.
        if (controller.mInterceptKeyboardActionListener != null
                && controller.mInterceptKeyboardActionListener.onKey(primaryCode, keyCodes)) {
            return;
        }

        EditText ed = controller.mEditText;
        if (ed == null)
            return;

        Editable editable = ed.getText();
        int start = controller.mEditText.getSelectionStart();
        // -3 is Keyboard.KEYCODE_CANCEL, which both the caption key and the dialog's close button
        // send.
        if (primaryCode == -3) {  // 点击了隐藏
            controller.hideKeyboard();
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (editable != null && editable.length() > 0) {
                // 如果类型是日期，且删除的是"长期"两个字，则一次删除长期
                if (controller.mType == BaseKeyboardController.TYPE_FOR_DATE
                        && BaseKeyboardController.LONG_TERM_EFFECTIVE.equals(editable.toString())
                        && start > 0) {
                    editable.clear();
                } else if (start > 0) {
                    // Deletes the one character before the cursor. For example, with "19900" and
                    // the cursor at 4, index 3 is removed; at cursor 0 nothing is deleted, even
                    // when the date text is LONG_TERM_EFFECTIVE.
                    editable.delete(start - 1, start);
                }
            }
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            // Upper case switches to lower, and any other type, including number layouts, switches
            // to upper.
            if (controller.mType == BaseKeyboardController.TYPE_FOR_UPPER_CASE) {
                controller.restartInput(controller.mEditText, BaseKeyboardController.TYPE_FOR_LOWER_CASE);
            } else {
                controller.restartInput(controller.mEditText, BaseKeyboardController.TYPE_FOR_UPPER_CASE);
            }
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
            if (controller.mType == BaseKeyboardController.TYPE_FOR_UPPER_CASE
                    || controller.mType == BaseKeyboardController.TYPE_FOR_LOWER_CASE) {
                // Letter layouts switch to the titled number pad, and every other type switches to
                // lower-case letters.
                controller.restartInput(controller.mEditText, BaseKeyboardController.TYPE_FOR_NUM_WITH_TITLE);
            } else {
                controller.restartInput(controller.mEditText, BaseKeyboardController.TYPE_FOR_LOWER_CASE);
            }
        } else if (primaryCode == 57419) {  // 光标左移
            if (start > 0) {
                controller.mEditText.setSelection(start - 1);
            }
        } else if (primaryCode == 57421) {  // 光标右移
            if (start < controller.mEditText.length()) {
                controller.mEditText.setSelection(start + 1);
            }
        } else if (primaryCode == 88 /* 'X' */) {
            if (controller.mType == BaseKeyboardController.TYPE_FOR_IDCARD) {
                // 身份证只有第 18 位可以输入 X
                if (start < 17) {
                    ToastUtil.showToastText(controller.mActi, "身份证只有最后一位才可能是X");
                } else {
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            } else {
                editable.insert(start, Character.toString((char) primaryCode));
            }
        } else if (primaryCode == -200) {
            // do nothing
        } else if (primaryCode == -100) { // '-100' 指定该键的输入为“长期”
            // Replaces the whole text, whatever the cursor position.
            editable.clear();
            editable.insert(0, BaseKeyboardController.LONG_TERM_EFFECTIVE);
        } else {
            // 如果类型是日期，且当前内容是"长期"，则先清空再输入
            if (controller.mType == BaseKeyboardController.TYPE_FOR_DATE
                    && BaseKeyboardController.LONG_TERM_EFFECTIVE.equals(editable.toString())) {
                editable.clear();
                // The cursor is reset because the old index can exceed the now-empty text;
                // inserting at 2 into an empty Editable would throw.
                start = 0;
            }
            // The key code is used as the character itself, e.g. code 49 inserts "1".
            editable.insert(start, Character.toString((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
        // Code 0 gets no feedback.
        if (primaryCode == 0)
            return;

        if (controller.vibrator != null)
            controller.vibrator.vibrate(100);
        if (controller.audioManager != null) {
            int playCode;
            // Delete and the hide key (-3) get their own sounds; all other keys play the standard
            // click at volume 0.8.
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:
                    playCode = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case -3: // hide key
                    playCode = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                default:
                    playCode = AudioManager.FX_KEYPRESS_STANDARD;
            }
            controller.audioManager.playSoundEffect(playCode, 0.8f);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Keys that output text rather than a code have no effect.
     */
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
}
