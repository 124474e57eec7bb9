package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.view.WebContainer;

class SlideCallback implements WebContainer.Callback2 {

    final QsDetailFragment fragment;

    SlideCallback(QsDetailFragment qsdetailfragment) {
        fragment = qsdetailfragment;
    }

    @Override
    public void execute() {
        fragment.trackClickEvent("g_slide_qsxq_seg_makh");
    }
}
