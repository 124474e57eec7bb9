/*
 * Component on BaseComp that keeps the KaihuManager singleton, read once per instance when its
 * fields are set, and implements adapter item clicks. Its constructors pass the view arguments
 * straight through.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.evtanix.plat.kaihu.support.KaihuManager;

public class HotQsLayout extends BaseComp implements AdapterView.OnItemClickListener {

    KaihuManager manager = KaihuManager.getInstance();
    public HotQsLayout(Context context) {
        super(context);
    }

    public HotQsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotQsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        throw null;
    }
}
