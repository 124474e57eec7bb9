/*
 * A GridView built from XML attributes; its setAdapter override only passes the adapter on to
 * GridView, so it behaves like a plain GridView.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ExpandGridView2 extends GridView {
    public ExpandGridView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }
}
