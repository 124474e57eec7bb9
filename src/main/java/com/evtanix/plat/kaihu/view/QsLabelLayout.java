/*
 * A LinearLayout that can be inflated from XML through its attribute constructors and holds a
 * package-visible linked-list field named labels for views.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class QsLabelLayout extends LinearLayout {
    public QsLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QsLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    List<View> labels = new LinkedList<>();
}
