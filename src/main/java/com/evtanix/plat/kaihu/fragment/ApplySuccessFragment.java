/*
 * Result page for a submitted application awaiting review: success icon, submitted title and its
 * tip.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.R;

/**
 * 开户申请已提交，等待审核。
 */
public class ApplySuccessFragment extends ResultFragment {

    public ApplySuccessFragment() {
        setContent(R.drawable.kaihu_ic_result_success, R.string.kaihu_apply_submitted, R.string.kaihu_apply_submitted_tip);
    }
}
