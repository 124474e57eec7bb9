/*
 * A RadioButton whose left compound padding goes through the same `ButtonDrawableHelper`
 * adjustment as `FixedCheckBox`. The platform padding is handed to `addButtonWidth`, and its
 * result decides where the label text starts.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class FixedRadioButton extends RadioButton {

    private ButtonDrawableHelper paddingFixer;

    public FixedRadioButton(Context context) {
        super(context);
        initPaddingFixer();
    }

    public FixedRadioButton(Context context, AttributeSet attr) {
        super(context, attr);
        initPaddingFixer();
    }

    public FixedRadioButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initPaddingFixer();
    }

    private void initPaddingFixer() {
        paddingFixer = new ButtonDrawableHelper(this);
    }

    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        // The helper's result fully replaces the platform value rather than being added on top of
        // it.
        padding = paddingFixer.addButtonWidth(padding);
        return padding;
    }
}
