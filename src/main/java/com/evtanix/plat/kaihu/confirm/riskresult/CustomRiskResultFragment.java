package com.evtanix.plat.kaihu.confirm.riskresult;

/**
 * The result with the broker's own risk tip and text.
 */
public class CustomRiskResultFragment extends RiskResultFragment {

    @Override
    protected void showDetail() {
        detailView.setText(riskResult.getRiskTip(activity));
        detailView.append(riskResult.getRiskContent());
    }
}
