/*
 * Tracks the slide event for the detail page each time the web container reports its action.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.view.WebContainer;

class SlideCallback implements WebContainer.ActionCallback {

    final QsDetailFragment fragment;

    SlideCallback(QsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        fragment.trackClickEvent("g_slide_qsxq_seg_makh");
    }
}
