/*
 * Reshows the custom keyboard when a finger lifts on a MyKeyBoardEditText that is already focused
 * and has a keyboard set, by hiding it and then showing it again. Every touch action is logged.
 */
package com.evtanix.plat.kaihu.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evtanix.plat.kaihu.util.Logger2;

/**
 * on touch listener.
 */
class EditTextTouchListener implements View.OnTouchListener{

    final MyKeyBoardEditText editText;

    EditTextTouchListener(MyKeyBoardEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger2.log(MyKeyBoardEditText.TAG, v.getId() + " onTouch " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_UP && editText.keyboard!=null && editText.isFocused()) {//监听到焦点已经获取，并获触摸事件
            editText.hideKeyboard(v);
            editText.showKeyboard((EditText) v);//重新显示键盘
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, such as
        // cursor placement, still runs.
        return false;
    }
}
