/*
 * Plain questionnaire page: it overrides nothing, so the inherited getHeaderText returns null and
 * the header view is hidden.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.model.RiskQuestion;

import java.util.List;

/**
 * 普通风险测评：只有问卷。
 */
public class RiskNormalFragment extends RiskTestFragment {

    public static RiskNormalFragment newInstance(RiskTestActi activity, List<RiskQuestion> questions) {
        return init(new RiskNormalFragment(), activity, questions);
    }
}
