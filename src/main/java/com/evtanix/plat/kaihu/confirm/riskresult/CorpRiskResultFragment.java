package com.evtanix.plat.kaihu.confirm.riskresult;

/**
 * The result of a corporate account: with no corporate risk level (0 or below) the account
 * cannot go on, and "next" leads to the main page as the back key does.
 */
public class CorpRiskResultFragment extends CustomRiskResultFragment {

    @Override
    protected void onNext() {
        if (riskResult.getCorpRiskLevel() <= 0) {
            activity.gotoMainActi();
        } else {
            super.onNext();
        }
    }
}
