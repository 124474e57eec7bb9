package com.evtanix.plat.kaihu.confirm.riskresult;

/**
 * The result with the investment profile the test gives: kind, term, expected income, advice.
 */
public class RiskResultDetailFragment extends RiskResultFragment {

    @Override
    protected void showDetail() {
        detailView.setText(riskResult.getInvestKind() + "\n" + riskResult.getInvestTime() + "\n"
                + riskResult.getExpectedIncome() + "\n" + riskResult.getInvestAdvice());
    }
}
