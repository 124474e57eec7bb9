package com.evtanix.plat.kaihu.confirm.riskresult;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.activity.khstep.RiskDisclosureActi;
import com.evtanix.plat.kaihu.activity.khstep.RiskResultActi;
import com.evtanix.plat.kaihu.confirm.ApplyResultFragment;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.model.RiskResult;
import com.evtanix.plat.kaihu.util.json.JsonUtil;

/**
 * The risk test result of RiskResultActi: the level name, a retest link where the broker allows
 * retests, and "next", which goes on with the step after the risk test.
 */
public class RiskResultFragment extends ApplyResultFragment implements View.OnClickListener {

    protected RiskResult riskResult;
    protected TextView detailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kaihu_fragment_risk_result, container, false);
        riskResult = ((RiskResultActi) activity).riskResult;
        if (riskResult == null) {
            riskResult = new RiskResult();
        }
        ((TextView) root.findViewById(R.id.tv_level_name)).setText(riskResult.getRiskLevelName());
        detailView = (TextView) root.findViewById(R.id.tv_risk_detail);
        if (DeviceUtil.isRiskRetestEnabled(activity)) {
            TextView reTest = (TextView) root.findViewById(R.id.tv_risk_test_again);
            reTest.setVisibility(View.VISIBLE);
            reTest.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            reTest.getPaint().setAntiAlias(true);
            reTest.setOnClickListener(this);
        }
        root.findViewById(R.id.next).setOnClickListener(this);
        showDetail();
        return root;
    }

    /**
     * What the result shows below the level name.
     */
    protected void showDetail() {
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.onEventWithQsName("g_page_fxcp_result");
    }

    @Override
    public void onClick(View v) {
        if (R.id.next == v.getId()) {
            activity.onEventWithQsName("g_click_fxcp_result_btn_next");
            onNext();
        } else if (R.id.tv_risk_test_again == v.getId()) {
            // Only one risk test stays on the stack.
            ActivityStack.getInstance().removeActivity(RiskTestActi.class.getName());
            activity.goTo(RiskTestActi.class);
            activity.finish();
        }
    }

    /**
     * A result with disclosure or suitability contracts opens the risk disclosure page, which
     * signs them and goes on (this page stays below it until then). Else opens the step after the
     * risk test; the finished test leaves the stack so back cannot return to it.
     */
    protected void onNext() {
        if (riskResult.getRevealEContracts() != null || riskResult.getSuitEContracts() != null) {
            activity.goTo(new Intent(activity, RiskDisclosureActi.class)
                    .putExtra("risk_result", JsonUtil.toJson(riskResult)));
            return;
        }
        activity.goPopNextCls(RiskTestActi.class);
        ActivityStack.getInstance().removeActivity(RiskTestActi.class.getName());
    }
}
