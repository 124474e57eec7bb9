/*
 * Shows the risk level parsed from the "riskResult" JSON extra. It adds an underlined retest link
 * only when the device flag allows retesting. Next continues the flow and drops the test page from
 * the stack, and retest opens a fresh test page.
 */
package com.evtanix.plat.kaihu.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.core.ActivityStack;
import com.evtanix.plat.kaihu.core.Analytics;
import com.evtanix.plat.kaihu.core.DeviceUtil;
import com.evtanix.plat.kaihu.model.RiskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风险测评结果类
 */
public class RiskResultActi extends BaseActivity{
    // 结果显示
    private TextView levelNameView;

    @Override
    public void initView(Bundle savedInstanceState){
        super.initView(savedInstanceState);
        setContentView(R.layout.page_risk_result);
        String title = getString(R.string.risk_test_result_title);
        setMidText(title);
        setRightClickType(3);
        Analytics.getInstance(that).setPageTitle(null, title);

        levelNameView = (TextView) findViewById(R.id.tv_level_name);
        // Only when retesting is enabled does the link become visible and get this activity as its
        // click listener.
        if(DeviceUtil.isRiskRetestEnabled(that)){
            TextView reTest = (TextView) findViewById(R.id.tv_risk_test_again);
            reTest.setVisibility(View.VISIBLE);
            reTest.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            reTest.getPaint().setAntiAlias(true);
            reTest.setOnClickListener(this);
        }

        String resultJson = getIntent().getStringExtra("riskResult");
        if (!TextUtils.isEmpty(resultJson)) {
            RiskResult result = new RiskResult();
            try {
                result.parse(new JSONObject(resultJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            levelNameView.setText(result.getLevelName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_fxcp_result");
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        int viewId = v.getId();
        if(R.id.next == viewId){
            goPopNextCls(RiskTestActi.class);
            // The test page is removed after moving on, so it is not left on the stack.
            ActivityStack.getInstance().removeActivity(RiskTestActi.class.getName());
            onEventWithQsName("g_click_fxcp_result_btn_next");
            finish();
        }else if(R.id.tv_risk_test_again == viewId){
            // The old test page is removed before a new one is opened.
            ActivityStack.getInstance().removeActivity(RiskTestActi.class.getName());
            goTo(RiskTestActi.class);
            finish();
        }
    }
}
