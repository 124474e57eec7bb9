package com.evtanix.plat.kaihu.confirm;

import com.evtanix.plat.kaihu.R;

/**
 * The progress query found the opening applied for ("1"): it is being checked.
 */
public class ProgressPendingFragment extends BaseFragment {

    public ProgressPendingFragment() {
        setContent(R.drawable.kaihu_ic_result_wait, R.string.kaihu_apply_checking, R.string.kaihu_apply_checking_tip);
    }
}
