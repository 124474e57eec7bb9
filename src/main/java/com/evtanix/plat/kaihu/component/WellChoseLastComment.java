/*
 * A BaseComp subclass that adds nothing beyond two constructors forwarding to the matching
 * BaseComp ones.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * create desc: 获取好券商最新评论
 */
public class WellChoseLastComment extends BaseComp {

    public WellChoseLastComment(Context context) {
        super(context);
    }

    public WellChoseLastComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
