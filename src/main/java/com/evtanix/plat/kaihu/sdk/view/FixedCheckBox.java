/*
 * A CheckBox whose left compound padding is run through a `ButtonDrawableHelper` built on this
 * view. The helper receives the platform's padding and returns the value actually used, so the
 * text is offset according to what `addButtonWidth` adds.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class FixedCheckBox extends CheckBox {
    private ButtonDrawableHelper paddingFixer;

    public FixedCheckBox(Context context) {
        super(context);
        initPaddingFixer();
    }

    public FixedCheckBox(Context context, AttributeSet attr) {
        super(context, attr);
        initPaddingFixer();
    }

    public FixedCheckBox(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initPaddingFixer();
    }

    private void initPaddingFixer() {
        paddingFixer = new ButtonDrawableHelper(this);
    }

    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        // All three constructors create the helper, so every construction path applies this
        // adjustment.
        padding = paddingFixer.addButtonWidth(padding);
        return padding;
    }
}
