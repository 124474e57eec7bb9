/*
 * Banner component that adds nothing to BaseComp; its three constructors forward the view
 * arguments unchanged, so task tracking and the lifecycle hooks all come from the base class.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;

public class BannerComp extends BaseComp {

    public BannerComp(Context context) {
        super(context);
    }

    public BannerComp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerComp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
