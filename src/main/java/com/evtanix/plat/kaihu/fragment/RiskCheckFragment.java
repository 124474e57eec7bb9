/*
 * Re-assessment page: all but the header comes from RiskTestFragment, which marks each answer the
 * questions already carry as checked, and the header is the risk_check_tip string.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.model.RiskQuestion;

import java.util.List;

/**
 * 重新测评：问卷带着上次的答案，客户核对或修改后提交。
 */
public class RiskCheckFragment extends RiskTestFragment {

    public static RiskCheckFragment newInstance(RiskTestActi activity, List<RiskQuestion> questions) {
        return init(new RiskCheckFragment(), activity, questions);
    }

    @Override
    protected CharSequence getHeaderText() {
        return getString(R.string.risk_check_tip);
    }
}
