package com.evtanix.plat.kaihu.fragment;

import android.view.View;

import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.sdk.component.CommissionCalculator;

/**
 * Once the commission calculator shows a result, scrolls the home page so the calculator's bottom
 * lines up with the bottom of the visible area. Runs once: it removes itself then.
 */
class CommissionLayoutListener implements View.OnLayoutChangeListener {
    final WellChosenFragment fragment;
    final BaseComp comp;

    CommissionLayoutListener(WellChosenFragment fragment, BaseComp comp) {
        this.fragment = fragment;
        this.comp = comp;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 整个组件有数值才滚动，默认的没佣金是没数据的
        if (((CommissionCalculator) comp).hasResult()) {
            comp.removeOnLayoutChangeListener(this);
            fragment.scrollView.scrollTo(0, bottom - fragment.scrollView.getHeight());
        }
    }
}
