package com.evtanix.plat.kaihu.fragment;

import android.content.Intent;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.ReturnVisitActi;

/**
 * Builds the page ApplyResultActi shows when the visit query says a return visit is still due:
 * its button opens ReturnVisitActi for request code 100, whose result brings back the check page.
 */
public class ResultFragmentFactory {

    public static final int REQUEST_RETURN_VISIT = 100;

    public static ResultFragment create(BaseActivity activity) {
        ResultFragment fragment = new ResultFragment();
        fragment.setActivity(activity);
        fragment.setContent(R.drawable.kaihu_ic_result_wait, R.string.kaihu_visit_needed, R.string.kaihu_visit_needed_tip);
        fragment.setAction(R.string.kaihu_visit_go, new Intent(activity, ReturnVisitActi.class), REQUEST_RETURN_VISIT);
        return fragment;
    }
}
