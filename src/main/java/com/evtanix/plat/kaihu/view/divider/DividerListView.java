/*
 * ListView whose divider is wrapped in a DividerInsetDrawable with this list as provider, so the
 * divider can be narrowed by insetLeft and insetRight. applyDividerResources loads the divider
 * drawable and height from resources, and setupDivider and initDivider both simply call it.
 */
package com.evtanix.plat.kaihu.view.divider;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.Logger2;

/**
 * <显示分割线的listview>
 */
public class DividerListView extends ListView implements DividerInsetProvider {

    /**
     * Both default to 0, in which case the divider spans the full bounds it is given.
     */
    private int insetLeft;
    private int insetRight;

    public void setupDivider(Context context) {
        applyDividerResources(context);
    }

    public void initDivider(Context context) {
        applyDividerResources(context);
    }

    public void applyDividerResources(Context context) {
        setDivider(context.getResources().getDrawable(R.drawable.kaihu_divider_line));
        setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.kaihu_dividerHeight));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // This only logs a warning for margin params; ListView still checks the params as usual.
        if (p instanceof ViewGroup.MarginLayoutParams) {
            Logger2.warn("DividerListView", "listview item layoutparams margin is ivalide");
        }
        return super.checkLayoutParams(p);
    }

    @Override
    public void setDivider(@Nullable Drawable divider) {
        // Null is passed through unwrapped, which removes the divider.
        super.setDivider(divider != null ? new DividerInsetDrawable(divider, this) : divider);
    }

    public DividerListView(Context context) {
        super(context);
    }

    public DividerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Rect computeInsets(Rect out, int left, int top, int right, int bottom) {
        // Only the horizontal edges move; for example, insetLeft 30 with bounds 0..720 gives
        // 30..720 minus insetRight.
        out.set(left + insetLeft, top, right - insetRight, bottom);
        return out;
    }
}
