/*
 * A button that switches between a clickable look and a locked look, using optional custom
 * background and text-color resources or built-in defaults. Both lock and release go through
 * changeButtonState, which ignores a call that repeats the current state. Because isReleased
 * starts true, a new button keeps its layout styling until lock is called, and a first release
 * changes nothing. The setters only record resource ids, which take effect at the next state
 * change.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.view.EnsureClickButton;

/**
 * 可锁定的button
 */
public class LockableButton extends EnsureClickButton{

    /** 锁定样式 */
    protected int mLockedRes = -1;

    /** 未锁定样式 */
    private int mClickableRes = -1;

    /** 锁定字体颜色 */
    private int mLockedTextColor = -1;

    /** 未锁定字体颜色 */
    protected int mClickableTextColor = -1;

    /** 是否支持锁定 */
    boolean mSupportLock = true;

    /** 是否是点击状态 */
    boolean isReleased = true;

    public LockableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLockedRes(int lockedRes) {
        mLockedRes = lockedRes;
    }

    public void setClickableRes(int mClickableRes) {
        this.mClickableRes = mClickableRes;
    }

    /**
     * Expects a color resource id, not a color value, since changeButtonState resolves it with
     * getColor.
     */
    public void setLockTextColor(int textColor) {
        this.mLockedTextColor = textColor;
    }

    /**
     * Also a color resource id that is resolved with getColor.
     */
    public void setClickableTextColorRes(int mClickableTextColor) {
        this.mClickableTextColor = mClickableTextColor;
    }

    /**
     * 未启用状态
     */
    public void lock() {
        changeButtonState(false);
    }

    /**
     * 启用状态
     */
    public void release() {
        changeButtonState(true);

    }

    /**
     * true releases and false locks. A resource field still at -1 falls back to the built-in
     * default for that state.
     */
    protected void changeButtonState(boolean b) {
        // 状态相同则不做处理
        if (isReleased == b) {
            return;
        }
        isReleased = b;

        int res = -1;
        int textColor = -1;
        if (b) {
            if (mClickableTextColor != -1) {
                textColor = getResources().getColor(mClickableTextColor);
            } else {
                textColor = getResources().getColor(R.color.a_props_default_click_text_color);
            }

            res = mClickableRes != -1 ? mClickableRes : R.drawable.fd_a_selector_submit_btn;
        } else {
            if (mLockedTextColor != -1) {
                textColor = getResources().getColor(mLockedTextColor);
            } else {
                textColor = getResources().getColor(R.color.a_index_guide_text_color);
            }

            res = mLockedRes != -1 ? mLockedRes : R.drawable.fd_a_risk_not_click_bg;
        }
        // With locking turned off, only the look changes and the button keeps its current
        // clickability.
        if (mSupportLock) {
            setClickable(b);
        }
        setBackgroundResource(res);
        setTextColor(textColor);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        // Attaching a listener makes a view clickable again, so a locked button must be set
        // unclickable again afterwards.
        if (!isReleased && mSupportLock) {
            setClickable(false);
        }
    }

    /**
     * Takes effect at the next state change or listener assignment and does not change
     * clickability by itself.
     */
    public void setSupportLock(boolean support) {
        mSupportLock = support;
    }
}
