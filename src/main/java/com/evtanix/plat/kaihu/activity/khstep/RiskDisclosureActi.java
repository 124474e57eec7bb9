/*
 * Walks the user through signing up to two electronic contracts taken from a risk result passed as
 * JSON: first the reveal contract, then the suit contract. signNextContract picks whichever is
 * still unsigned and stores it in currentContract. It then relabels the title and buttons and
 * fetches that contract's HTML into the web view. After a signing completes it runs again, and
 * when neither contract remains it reports the step and moves to the result page. currentContract
 * is the shared state that decides what each button does.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.model.RiskResult;
import com.evtanix.plat.kaihu.net.AccountRequest;
import com.evtanix.plat.kaihu.util.AgreementSignDialog;
import com.evtanix.plat.kaihu.json.JsonHelper;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandWebView;

import org.json.JSONObject;

import java.util.List;

public class RiskDisclosureActi extends BaseActivity {

    ScrollView scrollView;
    //显示从服务器获取的html格式的字符串
    ExpandWebView webView;

    /**
     * Created once by getSigner and reused for both contracts.
     */
    private AgreementSignDialog signer;
    private Button leftButton, rightButton;

    /**
     * Each of these two stays null when its list is missing or empty, and signNextContract then
     * treats it like a contract already signed.
     */
    private EContract revealContract;
    private EContract suitContract;

    private RiskResult riskResult;
    /**
     * 当前展示分析 哪一种类型数据, 现在 逻辑是如果 披露没有签，则不管适当性如何，都显示披露内容
     */
    EContract currentContract;

    /**
     * riskResult is a JSON string; initView parses it into a RiskResult and closes the screen if
     * that yields nothing.
     */
    public static Intent newIntent(Context context, String riskResult) {
        Intent intent = new Intent(context, RiskDisclosureActi.class);
        intent.putExtra("risk_result", riskResult);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setRightClickType(3);
        setContentView(R.layout.kh_acti_risk_disclosure);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        webView = (ExpandWebView) findViewById(R.id.web_agreement);
        rightButton = (Button) findViewById(R.id.right_button);
        leftButton = (Button) findViewById(R.id.left_button);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        Intent intent = getIntent();
        String riskResStr = intent.getStringExtra("risk_result");
        if (riskResStr != null) {
            try {
                // A parse failure is swallowed: riskResult stays null and the check below closes
                // the screen.
                riskResult = JsonHelper.fromJson(riskResStr, RiskResult.class);
            } catch (Exception e) {
            }
        }

        // check params
        if (riskResult == null) {
            finish();
        } else {
            onEventWithQsName("g_page_fxjs");
            List<EContract> revealContracts = riskResult.getRevealEContracts();
            boolean revealContractsEmpty = (revealContracts == null
                    || revealContracts.size() <= 0);
            if (!revealContractsEmpty) {
                revealContract = revealContracts.get(0);
            }

            List<EContract> suitContracts = riskResult.getSuitEContracts();
            boolean suitContractsEmpty = (suitContracts == null || suitContracts.size() <= 0);
            if (!suitContractsEmpty) {
                suitContract = suitContracts.get(0);
            }
            // Starts the sequence from whichever contract is first unsigned.
            signNextContract();
        }
    }

    /**
     * 显示下一个类型 合同的， 刚开始显示 披露的， 所有的都签完以后， 跳入 结果页面
     */
    final void signNextContract() {
        // Example: with the reveal contract signed and the suit contract unsigned, the suit
        // contract is shown. With both null or signed, the screen goes straight to the result.
        if (revealContract != null && !revealContract.isSigned) {
            currentContract = revealContract;
            updateTitleAndButtons();
            requestSign(revealContract);
        } else {
            if (suitContract != null && !suitContract.isSigned) {
                currentContract = suitContract;
                updateTitleAndButtons();
                requestSign(suitContract);
            } else {// 都已经签完了
                currentContract = null;
                finishToResult();
            }
        }
    }

    /**
     * 根据 当前的类型 ，显示按钮的文字，第一次显示的应该是 披露信息
     */
    private void updateTitleAndButtons() {
        // When currentContract is null neither branch matches, and the labels stay as they were.
        if (isRevealContract()) {
            setMidText(R.string.risk_disclosure);
            leftButton.setText(R.string.re_test);
            rightButton.setText(R.string.continue_signing);
        } else {
            if (isSuitContract()) {
                setMidText(R.string.risk_suit);
                leftButton.setText(R.string.cancel_open_account);
                rightButton.setText(R.string.rick_return_visit);
            }
        }
    }

    private boolean isRevealContract() {
        // Uses identity comparison, so it matches only the exact object assigned in
        // signNextContract.
        return (currentContract != null && currentContract == revealContract);
    }

    private boolean isSuitContract() {
        return (currentContract != null && currentContract == suitContract);
    }


    /**
     * On error only the loading pager is hidden and the web view keeps its previous content. On
     * success the response is read as a JSONObject holding data.content.
     */
    private void requestSign(EContract contract) {
        if (contract == null) {
            return;
        }
        showLoadingPager(R.string.getting_contract);
        AccountManager2 manager2 = AccountManager2.getInstance(that);
        int taskId = manager2.requestContract(contract, new AccountRequest(that) {
            @Override
            public void onError(int errCode, String errMsg, Object response) {
                hideLoadingPager();
            }

            @Override
            public void onSuccess(Object response, String rawData) {
                hideLoadingPager();
                // With a null base URL the contract's HTML ("content") is rendered as it arrives.
                webView.loadRichText(null, ((JSONObject) response).optJSONObject("data").optString("content"),
                        "text/html", "utf-8", null);
            }
        });

        addTaskId(taskId);
    }

    @Override
    protected void clickReload() {
        // Reload repeats the current step rather than starting over, because signNextContract
        // skips contracts already signed.
        super.clickReload();
        signNextContract();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == leftButton) {
            onEventWithQsName("g_click_fxjs_btn_fqbl");
            showCancelDialog();
        } else if (v == rightButton) {
            onEventWithQsName("g_click_fxjs_btn_qlzx");
            // On the reveal contract the right button first shows the suitability dialog, whose
            // positive button signs. On the suit contract it signs directly.
            if (isRevealContract()) {
                showSuitDialog();
            } else if (isSuitContract()) {
                signCurrentContract();
            }
        }
    }

    final void signCurrentContract() {
        if (currentContract != null) {
            showProgressDialog(R.string.verifying);
            // The signer's onSigned callback calls signNextContract, which advances the sequence.
            getSigner().sign(currentContract);
        }
    }

    private AgreementSignDialog getSigner() {
        if (signer == null) {
            signer = AgreementSignDialog.create(this);
            // The signer dialog cannot be dismissed by back or an outside tap.
            signer.setCancelable(false);
            signer.setCallback(new SignCallbackDecorator() {
                @Override
                public void onSigned() {
                    signNextContract();
                }
            });
        }

        return signer;
    }


    /**
     * In both cases the positive button opens RiskTestActi for a retest and closes this screen;
     * the negative button only dismisses the dialog.
     */
    private void showCancelDialog() {

        ConfirmDialog d = new ConfirmDialog(that, false);
        d.setTitle(R.string.cancel_open_account_tip);
        if (isRevealContract()) {
            d.setMessage(getString(R.string.reVisit));
        } else if (isSuitContract()) {
            d.setMessage(getString(R.string.cancel_open_account_detail));
        }

        d.setPositiveButton(R.string.goto_re_test, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(RiskTestActi.class);
                finish();
            }
        });
        d.setNegativeButton(R.string.continue_open_account, null);
        d.show();
    }

    /**
     * Reports the step, routes onward with RiskResultActi.class, and closes any open RiskTestActi
     * and RiskResultActi, so back navigation doesn't return to the finished test.
     */
    private void finishToResult() {
        reportKhStep("risk_book");
        goPopNextCls(RiskResultActi.class);
        ActivityMgr instance = ActivityMgr.getInstance();
        instance.finishActiByClsName(RiskTestActi.class.getName());
        instance.finishActiByClsName(RiskResultActi.class.getName());
        finish();
    }

    private void showSuitDialog() {
        ConfirmDialog d = new ConfirmDialog(that, false);
        d.setTitle(R.string.cancel_suit);

        // Without suit detail the dialog shows only its title.
        if (riskResult != null && riskResult.getSuitDetail() != null) {
            d.setMessage(riskResult.getSuitDetail());
        }
        d.setPositiveButton(R.string.kaihu_continue_sign, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signCurrentContract();
            }
        });
        d.setNegativeButton(R.string.has_read, null);
        d.show();
    }

    @Override
    public void clickBack() {
        super.clickBack();
        onEventWithQsName("g_click_fxjs_btn_back");
    }
}
