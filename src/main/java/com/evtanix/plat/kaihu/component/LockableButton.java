/*
 * Turns a button into one with two states, enabled and disabled, each with its own background and
 * text colour. applyState is the one path that changes the state: it returns at once when the
 * state is unchanged, optionally ties clickability to the state, then repaints through showStyle.
 * The setter pairs only store resource ids for the two looks, and these take effect at the next
 * repaint. That is why init exists: it paints the current state, since enabled starts true and
 * enable() alone would change nothing.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.EnsureClickButton;

/**
 * 可启用/禁用的按钮
 */
public class LockableButton extends EnsureClickButton {
    /**
     * When true, the state also switches setClickable; when false, a disabled button only looks
     * disabled and still takes clicks.
     */
    boolean syncClickable = true;
    boolean enabled = true;
    /**
     * A value of -1 in any of these four fields makes showStyle use its built-in default; the
     * colour fields hold colour resource ids, not colour values.
     */
    private int enabledBgRes = -1;
    protected int disabledBgRes = -1;
    protected int enabledTextColor = -1;
    private int disabledTextColor = -1;

    public LockableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置按钮状态：true - 可用，false - 禁用
     */
    protected void applyState(boolean enabled) {
        // A repeated enable() or disable() does nothing, so neither clickability nor style is
        // reapplied; call init() to force a repaint after changing the resources.
        if (this.enabled == enabled) return;

        this.enabled = enabled;

        if (syncClickable) {
            setClickable(enabled);
        }
        showStyle(enabled);
    }

    /**
     * Only the look of the enabled or disabled state; clickability and state stay as they are.
     */
    private void showStyle(boolean enabled) {
        final int bgRes, txtColor;

        if (enabled) {
            txtColor = enabledTextColor != -1 ? getResources().getColor(enabledTextColor) : getResources().getColor(R.color.white);
            bgRes = enabledBgRes != -1 ? enabledBgRes : R.drawable.kaihu_button_next;
        } else {
            txtColor = disabledTextColor != -1 ? getResources().getColor(disabledTextColor) : getResources().getColor(R.color.kaihu_text_white);
            bgRes = disabledBgRes != -1 ? disabledBgRes : R.color.kaihu_f8c1bf;
        }
        setBackgroundResource(bgRes);
        setTextColor(txtColor);
    }

    public void showEnabledStyle() {
        showStyle(true);
    }

    public void showDisabledStyle() {
        showStyle(false);
    }

    /**
     * 禁用按钮
     */
    public void disable() {
        applyState(false);
    }

    /**
     * 启用按钮
     */
    public void enable() {
        applyState(true);
    }

    /** 锁定（同 disable） */
    public void lock() {
        applyState(false);
    }

    /** 解锁（同 enable） */
    public void release() {
        applyState(true);
    }

    public void unlock() {
        applyState(true);
    }

    public void setLockedRes(int res) {
        disabledBgRes = res;
    }

    public void setLockedBackground(int res) {
        disabledBgRes = res;
    }

    public void setClickableRes(int res) {
        enabledBgRes = res;
    }

    public void setUnlockedBackground(int res) {
        enabledBgRes = res;
    }

    public void setLockTextColor(int colorRes) {
        disabledTextColor = colorRes;
    }

    public void setLockedTextColor(int colorRes) {
        disabledTextColor = colorRes;
    }

    public void setClickableTextColorRes(int colorRes) {
        enabledTextColor = colorRes;
    }

    public void setUnlockedTextColor(int colorRes) {
        enabledTextColor = colorRes;
    }

    public void setAutoLock(boolean autoLock) {
        syncClickable = autoLock;
    }

    public void enableLock() {
        syncClickable = true;
    }

    /** Background of the enabled state. */
    public void setBackgroundRes(int res) {
        enabledBgRes = res;
    }

    /** Text colour of the enabled state. */
    public void setTextColorRes(int colorRes) {
        enabledTextColor = colorRes;
    }

    /** Shows the look (and clickability) of the current state. */
    public void init() {
        if (syncClickable) {
            setClickable(enabled);
        }
        showStyle(enabled);
    }

    /** false: locking only changes the style, the button stays clickable */
    public void setSupportLock(boolean support) {
        syncClickable = support;
    }

    public void setLockable(boolean lockable) {
        syncClickable = lockable;
    }

    /**
     * View.setOnClickListener makes the view clickable again, so a button that is already disabled
     * with syncClickable set is switched back to unclickable here.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        if (!enabled && syncClickable) {
            setClickable(false);
        }
    }
}
