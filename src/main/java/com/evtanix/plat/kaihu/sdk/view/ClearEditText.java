/*
 * An EditText whose right compound drawable works as a clear icon that empties the field when
 * tapped. The icon shows only while the field has focus and holds text, updated from both the
 * focus callback and the text watcher that the view registers on itself. An outside focus listener
 * is kept apart and forwarded, and text edits report emptiness to an optional TextChangeListener.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evtanix.plat.kaihu.sdk.R;

/**
 * 带清除按钮的EditText
 * 通过监听获焦，监听内容变化实现显示 X 图标显示
 * <p/>
 *
 */
public class ClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    public interface TextChangeListener {
        /**
         * editText输入状态变化回调
         *
         * @param editText 当前输入框
         * @param isEmpty 是否为空
         */
        void onTextStateChanged(View editText, boolean isEmpty);
    }

    /**
     * 删除按钮  Drawable
     */
    private Drawable mClearDrawable;


    /**
     * 外部设置的 OnFocusChange 监听
     */
    private OnFocusChangeListener mOuterOFClistener;
    private TextChangeListener textChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setInputType(getInputType()|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Index 2 is the right slot; a right drawable set in the layout becomes the clear icon,
        // otherwise the default selector is used.
        mClearDrawable = getCompoundDrawables()[2];

        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(
                    R.drawable.kaihu_clear_text_edit_icon_selector);
        }
        // 默认设置隐藏图标
        setClearVisible(false);
        // 设置焦点改变的监听
        super.setOnFocusChangeListener(this);
        // The view is its own TextWatcher, so onTextChanged runs on every edit, setText included.
        addTextChangedListener(this);
        setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.kaihu_clearEdit_padding));
        setClearPaddingRight(getResources().getDimensionPixelOffset(R.dimen.kaihu_clearEdit_paddingRight));
    }

    /**
     * 设置清除按钮显示或隐藏
     *
     * @param visible 是否显示
     */
    public void setClearVisible(boolean visible) {
        // 是否显示删除按钮
        Drawable right = visible ? mClearDrawable : null;
        // 使用“删除”图标替换右边的图标
        setCompoundDrawablesWithIntrinsicBounds(
                getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    public void setClearPaddingRight(int paddingRight) {
        // Only the right padding is replaced, which also shifts the icon's hit area in
        // onTouchEvent.
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), paddingRight, this.getPaddingBottom());
    }

    /*
     * 焦点改变时的事件处理
     *
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 当前控件有焦点，且 文本长度 > 0
        if (hasFocus) {
            setClearVisible(getText().length() > 0);
        } else {
            setClearVisible(false);
        }

        /* 如果外界有设置 focusChangeListenser，向外部传递 */
        if (mOuterOFClistener != null)
            mOuterOFClistener.onFocusChange(v, hasFocus);
    }

	/* 监听文本变化，显示或隐藏 ✖︎ 图标 */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A true result here hides the icon whatever the focus state.
        boolean isEmpty = getText().length() <= 0;

        setClearVisible(!isEmpty && hasFocus());

        if (this.textChangeListener != null) {
            this.textChangeListener.onTextStateChanged(this, isEmpty);
        }
    }

    public void afterTextChanged(Editable s) {

    }


    /**
     * 重写事件触发 判断点击  ✖ 图标 以释放文本
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Checks the live right drawable, so taps do nothing while the icon is hidden. Example:
        // width 600, right padding 20 and a 40px icon accept release x between 540 and 580.
        if (getCompoundDrawables()[2] != null) {
            // 每次手指离开时，判断图标的位置，显示范围何用户抬起位置是否重叠
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // 判断触摸点的范围是否有效
                boolean touchable = motionEvent.getX() > (getWidth()
                        - getPaddingRight() - mClearDrawable.getIntrinsicWidth())
                        && (motionEvent.getX() < ((getWidth() - getPaddingRight())));

                // 触摸点落在 ✖ 图标有效范围，并且当前控件能编辑使用，清空输入框文本
                if (touchable && isEnabled()) {
                    // Clearing fires onTextChanged, which hides the icon and reports isEmpty true.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Stores the caller's listener instead of replacing the one initView set through super, and
     * onFocusChange forwards to it.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOuterOFClistener = listener;
    }


}
