/*
 * A RadioButton whose left compound padding is passed through a CompoundButtonWidthHelper before
 * it is returned, so text placement takes the helper's button-width adjustment into account.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton whose left compound padding is adjusted by a helper.
 */
public class FixedRadioButton extends RadioButton {
    /**
     * Set by every constructor through initHelper and then used by getCompoundPaddingLeft.
     */
    private CompoundButtonWidthHelper paddingHelper;

    public FixedRadioButton(Context context) {
        super(context);
        initHelper();
    }

    private void initHelper() {
        paddingHelper = new CompoundButtonWidthHelper(this);
    }

    @Override
    public int getCompoundPaddingLeft() {
        // The platform's padding is the input, and the helper's result replaces it.
        int compoundPaddingLeft = super.getCompoundPaddingLeft();
        return paddingHelper.addButtonWidth(compoundPaddingLeft);
    }

    public FixedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public FixedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }
}
