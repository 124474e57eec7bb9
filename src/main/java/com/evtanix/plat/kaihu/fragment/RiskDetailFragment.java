/*
 * Questionnaire page that shows the current assessment state above the questions: the pair given
 * at creation is joined into one header text, and the list, answering and submitting come
 * unchanged from RiskTestFragment.
 */
package com.evtanix.plat.kaihu.fragment;

import androidx.core.util.Pair;

import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.model.RiskQuestion;

import java.util.List;

/**
 * 风险测评（带当前测评状态）：问卷上方显示 riskState（first 为标题，second 为说明）。
 */
public class RiskDetailFragment extends RiskTestFragment {

    private Pair riskState;

    public static RiskDetailFragment newInstance(RiskTestActi activity, List<RiskQuestion> questions, Pair riskState) {
        RiskDetailFragment fragment = init(new RiskDetailFragment(), activity, questions);
        fragment.riskState = riskState;
        return fragment;
    }

    @Override
    protected CharSequence getHeaderText() {
        // riskState stays null when message 4099 did not arrive before the questions.
        if (riskState == null) {
            return null;
        }
        // With first "Level C" and second "one year" the header is "Level C", a line break, then
        // "one year"; a null part is left out with no break, and two null parts give "", which the
        // base hides like null.
        StringBuilder builder = new StringBuilder();
        if (riskState.first != null) {
            builder.append(riskState.first);
        }
        if (riskState.second != null) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(riskState.second);
        }
        return builder.toString();
    }
}
