/*
 * Extends EditText with a clear button, shown as the right compound drawable only while the field
 * has focus and text. Tapping inside that button's horizontal band empties the text. The view
 * listens to its own focus and text changes to toggle the button. It forwards focus changes to up
 * to two outside listeners, because setOnFocusChangeListener is overridden to store the outside
 * listener instead of replacing the internal one.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;
    private OnEmptyChangeListener emptyListener;
    private OnFocusChangeListener focusListener;
    private OnEditFocusChangeListener editFocusListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the constructor. A right drawable set in XML becomes the clear button; otherwise
     * the bundled icon is used.
     */
    private void init() {
        //输入无下划线
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        clearDrawable = getCompoundDrawables()[2]; //获取右侧删除键
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.kaihu_ic_cancel);
        }
        setClearVisible(false);
        // super is called because this class's own setOnFocusChangeListener only stores an outside
        // listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.dimen_20_dip));
        setRightPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_10_dip));
    }

    public void setRightPadding(int rightPadding) {
        this.setPadding(getPaddingLeft(), getPaddingTop(), rightPadding, getPaddingBottom());
    }

    public void setClearVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // toggled.
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearVisible(getText().length() > 0);
        } else {
            setClearVisible(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
        if (editFocusListener != null) {
            editFocusListener.onEditFocusChange(v, hasFocus);
        }
    }


    /**
     * 文字改变
     * 当输入结束后判断是否显示右侧清除按钮
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Reads the field's current text rather than s. The empty listener, if set, is told on
        // every change, not only when emptiness flips.
        boolean isNotEmpty = getText().length() > 0;
        setClearVisible(isNotEmpty && hasFocus());

        if (emptyListener != null) {
            emptyListener.onEmptyChanged(this, !isNotEmpty);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // 处理删除事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable is present only while the button is shown, so a hidden button takes
        // no taps.
        if (getCompoundDrawables()[2] != null) {
            // The hit test uses x only: width 600, right padding 20 and a 48 px icon accept x
            // between 532 and 580. The event still goes to super, so normal cursor handling runs.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //是否点中清空键
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()))
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                //是否点中清空键且非禁用状态
                if (isEnabled() && isInnerWidth) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The internal listener stays registered; this one is called from onFocusChange after the
        // button is updated.
        this.focusListener = l;
    }

    /**
     * false makes the field read-only: it takes no focus or input and shows no clear button.
     */
    public void setEditable(boolean editable) {
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
        if (!editable) {
            // clearFocus leads to onFocusChange, which also hides the button; the explicit call
            // covers a field that had no focus.
            clearFocus();
            setClearVisible(false);
        }
    }

    /**
     * A second focus listener, for pages that already use View.OnFocusChangeListener for other
     * views.
     */
    public void setOnEditFocusChangeListener(OnEditFocusChangeListener listener) {
        this.editFocusListener = listener;
    }

    public interface OnEditFocusChangeListener {
        void onEditFocusChange(View v, boolean hasFocus);
    }

    public interface OnEmptyChangeListener {
        void onEmptyChanged(View v, boolean empty);
    }
}
