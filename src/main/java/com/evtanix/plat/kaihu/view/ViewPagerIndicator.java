/*
 * Holds the settings for a row of page dots: drawables for the selected and unselected dot, a dot
 * size and a horizontal margin, read from XML attributes when the view is inflated.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.plat.kaihu.R;

public class ViewPagerIndicator extends LinearLayout {

    private int selectedRes = R.drawable.kaihu_vpi_circle_selected;
    private int unselectedRes = R.drawable.kaihu_vpi_circle_unselected;
    private int currentPage = 0;
    /**
     * The value 15 remains only with the code-only constructor. The XML constructor falls back to
     * 8 pixels, since the default of getDimension is a raw pixel value.
     */
    float dotSize = 15;
    float horizontalMargin = 0;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        dotSize = typedArray.getDimension(R.styleable.ViewPagerIndicator_kaihu_dot_size, 8);
        horizontalMargin = typedArray.getDimension(R.styleable.ViewPagerIndicator_kaihu_horizontal_margin, 8);
        // Resource attributes fall back to the bundled circle drawables.
        selectedRes = typedArray.getResourceId(R.styleable.ViewPagerIndicator_kaihu_selected_res, selectedRes);
        unselectedRes = typedArray.getResourceId(R.styleable.ViewPagerIndicator_kaihu_unselected_res, unselectedRes);
        typedArray.recycle();
    }
}
