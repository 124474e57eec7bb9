/*
 * A BaseComp subclass with no behaviour of its own; each constructor passes its arguments straight
 * to the matching BaseComp constructor.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;

public class PicOper extends BaseComp {

    public PicOper(Context context) {
        super(context);
    }

    public PicOper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicOper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
