package com.evtanix.plat.kaihu.confirm.riskresult;

import android.app.Activity;
import android.content.Intent;

/**
 * The result when the flow was opened for a result: "next" hands the result back to the caller.
 */
public class ReturnRiskResultFragment extends CustomRiskResultFragment {

    @Override
    protected void onNext() {
        Intent data = new Intent();
        data.putExtra("riskResult", riskResult.toString());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
