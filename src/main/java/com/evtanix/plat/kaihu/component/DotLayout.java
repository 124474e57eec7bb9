/*
 * Shows a row of dots marking the current pager page; each dot is a RadioButton whose selector
 * background draws it by checked state alone. setDots sets how many dots there are, and goNext and
 * goPrevious move the single checked mark with wraparound. The shared mCurrIndex records which dot
 * is checked.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.evtanix.plat.kaihu.R;

/**
 * dscp  : 用小点点表示Viewpager当前index,
 * 完全利用selector的状态来做效果
 * qs_xc_back_dot_selector.xml定义小点点的样式
 *
 */
public class DotLayout extends LinearLayout {

    /**
     * Width and height of each dot in pixels, as taken by LayoutParams.
     */
    private static final int DOT_SIZE = 16;

    private static final int DOT_MARGIN = 3;

    //当前的位置index(从0开始)
    private int mCurrIndex;

    public DotLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotLayout(Context context) {
        super(context);
    }

    public void addDot(View dot, LinearLayout.LayoutParams params) {
        addView(dot, params);
    }

    /**
     * 用于设置选中
     *
     * @param index
     * @param checked
     */
    private void setChecked(int index, boolean checked) {
        View v = getChildAt(index);
        // Past the last child, getChildAt returns null, which fails this test, so nothing happens.
        if (v instanceof RadioButton) {
            ((RadioButton) v).setChecked(checked);
        }
    }

    public void addDot() {
        android.widget.RadioButton dot = new android.widget.RadioButton(getContext());
        LayoutParams params = new LayoutParams(DOT_SIZE, DOT_SIZE);
        params.setMargins(DOT_MARGIN, DOT_MARGIN, DOT_MARGIN, DOT_MARGIN);
        dot.setBackgroundResource(R.drawable.qs_xc_back_dot_selector);
        //去掉defaut样式
        dot.setButtonDrawable(null);
        addDot(dot, params);
    }

    public void goNext() {
        setChecked(mCurrIndex, false);
        mCurrIndex++;
        // With 3 dots, index 2 moves to 3, which is past the last child and so wraps to 0.
        if (mCurrIndex > getChildCount() - 1) {
            mCurrIndex = 0;
        }
        setChecked(mCurrIndex, true);
    }

    public void goPrevious() {
        setChecked(mCurrIndex, false);
        mCurrIndex--;
        // From index 0 this wraps to the last dot.
        if (mCurrIndex < 0) {
            mCurrIndex = getChildCount() - 1;
        }
        setChecked(mCurrIndex, true);
    }

    /**
     * 设置有多少个小点
     *
     * @param nb
     */
    public void setDots(int nb) {
        //去除所有
        if (nb <= 1) {
            removeAllViews();
            return;
        }
        int origin = getChildCount();
        int delta = origin - nb;
        // Unchecks first so that a dot which is removed or shifted keeps no stale mark; for
        // example, going from 5 dots to 3 removes the first two.
        setChecked(mCurrIndex, false);
        for (int i = 0; i < Math.abs(delta); i++) {
            if (delta > 0) {
                //点多了 多几个remove几个
                removeViewAt(0);
            } else if (delta < 0) {
                //点少了 少几个就addDot几次
                addDot();
            }
        }
        //新增的默认状态为unchecked
        setChecked(mCurrIndex, true);
    }
}
