/*
 * A BaseComp subclass with no behaviour of its own; each of its three constructors passes its
 * arguments straight to the matching BaseComp constructor.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;

public class RecommendLayout extends BaseComp {
    public RecommendLayout(Context context) {
        super(context);
    }

    public RecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
