/*
 * Opens PasswordSettingActi with window focus, focuses the password field and takes the keyboard
 * dialog that the focus shows, then types through its KeyboardView by touch. press finds a key by
 * its first code and touches its centre. touch sends a down and an up at the same point 50 ms
 * apart, then idles the main looper so each result is applied before the next step.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.PasswordSettingActi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Password field: focus opens the app's number keyboard, whose keys type and delete in the field;
 * the field's clear button empties it; "finish" closes the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class MyKeyBoardEditTextTest {

    @Test
    public void appKeyboardTypesAndClearButtonEmpties() {
        PasswordSettingActi acti = Robolectric.buildActivity(PasswordSettingActi.class)
                .setup().windowFocusChanged(true).get();
        MyKeyBoardEditText field = acti.findViewById(R.id.jiaoyiPw);
        field.requestFocus();
        ShadowLooper.idleMainLooper();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        assertTrue(keyboard.isShowing());

        KeyboardView keys = keyboard.findViewById(R.id.keyboard_view);
        // '1', '3' and '5' give "135", and delete removes the last character, leaving "13".
        for (int code : new int[]{'1', '3', '5', Keyboard.KEYCODE_DELETE}) {
            press(keys, code);
        }
        assertEquals("13", field.getText().toString());

        // A touch 2 px inside the right padding edge lands on the right compound drawable, the
        // clear button.
        touch(field, field.getWidth() - field.getPaddingRight() - 2, field.getHeight() / 2f);
        assertEquals("", field.getText().toString());
        // Index 2 is the right drawable; once the field is empty the clear icon is gone.
        assertNull(field.getCompoundDrawables()[2]);

        keyboard.findViewById(R.id.tv_finish).performClick();
        assertFalse(keyboard.isShowing());
    }

    private static void press(KeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Only the key's first code is compared. Key coordinates are relative to the
            // KeyboardView, so x + width/2 and y + height/2 give the key's centre.
            if (key.codes[0] == code) {
                touch(view, key.x + key.width / 2f, key.y + key.height / 2f);
                return;
            }
        }
        // Fails when the keyboard has no key with that code.
        throw new AssertionError("no key " + code);
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares downTime t with the down event, so both form one gesture ending 50
        // ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
