package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.view.divider.DividerLinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 纵向排列子视图的布局，分割线与选择器取自 ListView 的样式属性
 */
public class ExpandListView extends DividerLinearLayout {

    /**
     * True only while onLayout runs. requestLayout calls made during that time are dropped.
     */
    private boolean inLayout;

    private ArrayList<View> headerViews = new ArrayList<View>();
    private ArrayList<View> footerViews = new ArrayList<View>();

    private Drawable selector = null;

    public ExpandListView(Context context) {
        this(context, null);
    }

    @Override
    public void addView(View child) {
        // Every public add and remove overload throws, so children cannot be changed through these
        // methods.
        throw new UnsupportedOperationException("addView(View) is not supported in ExpandListView");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        super.onLayout(changed, l, t, r, b);
        inLayout = false;
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in ExpandListView");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("removeView(View) is not supported in ExpandListView");
    }

    @Override
    public void removeViewAt(int i) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in ExpandListView");
    }

    @Override
    public void requestLayout() {
        // Requests raised while children are being laid out are ignored, so one layout pass does
        // not schedule another.
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Click and long-click listeners are refused outright.
        throw new RuntimeException(
                "Don't call setOnClickListener for an ExpandListView. "
                        + "You probably want setOnItemClickListener instead");
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        throw new RuntimeException(
                "Don't call setOnLongClickListener for an ExpandListView. ");
    }

    public ExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in ExpandListView");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in ExpandListView");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in ExpandListView");
    }

    private static class StyleableIds {
        int[] listViewAttrs;
        int dividerAttr;
        int dividerHeightAttr;
        int[] absListViewAttrs;
        int listSelectorAttr;

        StyleableIds() {
            try {
                // Reads the framework's internal ListView and AbsListView styleable arrays and
                // indexes by reflection. This happens once per process, through the static
                // instance below.
                Class<?> c = Class.forName("com.android.internal.R$styleable");
                Field field = c.getDeclaredField("ListView");
                field.setAccessible(true);
                listViewAttrs = (int[]) field.get(null);
                field = c.getDeclaredField("ListView_divider");
                field.setAccessible(true);
                dividerAttr = field.getInt(null);
                field = c.getDeclaredField("ListView_dividerHeight");
                field.setAccessible(true);
                dividerHeightAttr = field.getInt(null);
                field = c.getDeclaredField("AbsListView");
                field.setAccessible(true);
                absListViewAttrs = (int[]) field.get(null);
                field = c.getDeclaredField("AbsListView_listSelector");
                field.setAccessible(true);
                listSelectorAttr = field.getInt(null);
            } catch (Exception e) {
                // Fields after a failed lookup keep their defaults: null arrays and index 0.
                e.printStackTrace();
            }
        }
    }

    private static final StyleableIds styleables = new StyleableIds();

    public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, styleables.absListViewAttrs);
        selector = a.getDrawable(styleables.listSelectorAttr);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, styleables.listViewAttrs);
        Drawable d = a.getDrawable(styleables.dividerAttr);
        // Divider height defaults to 0 px when the attribute is absent.
        int dHeight = a.getDimensionPixelSize(styleables.dividerHeightAttr, 0);
        a.recycle();
        // Only a StateListDrawable selector is kept. Any other drawable, or none, leaves it null.
        if (!(selector instanceof StateListDrawable)) {
            selector = null;
        }
        setOrientation(LinearLayout.VERTICAL);
        // Dividers go only between children, never before the first or after the last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerHeight(dHeight);
        setDividerDrawable(d);
    }
}
