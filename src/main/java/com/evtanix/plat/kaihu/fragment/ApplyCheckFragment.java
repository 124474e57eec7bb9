/*
 * Result page for an opening application under review: wait icon, checking title and its tip.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.R;

/**
 * 开户申请审核中。
 */
public class ApplyCheckFragment extends ResultFragment {

    public ApplyCheckFragment() {
        setContent(R.drawable.kaihu_ic_result_wait, R.string.kaihu_apply_checking, R.string.kaihu_apply_checking_tip);
    }
}
