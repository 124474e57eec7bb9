/*
 * Checkbox that reports its left compound padding after passing the platform value through a
 * CompoundButtonHelper built over this box in every constructor.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * FixedCheckBox通过{@link CompoundButtonHelper#addDrawableWidth(int)}调整左侧内边距
 */
public class FixedCheckBox extends CheckBox {
    private CompoundButtonHelper paddingAdjuster;

    public FixedCheckBox(Context context) {
        super(context);
        initAdjuster();
    }

    public FixedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdjuster();
    }

    public FixedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdjuster();
    }

    private void initAdjuster() {
        paddingAdjuster = new CompoundButtonHelper(this);
    }

    @Override
    public int getCompoundPaddingLeft() {
        int paddingLeft = super.getCompoundPaddingLeft();
        // Everything that asks the box for its left compound padding, including text placement,
        // gets the helper's adjusted value.
        return paddingAdjuster.addDrawableWidth(paddingLeft);
    }
}
