/*
 * Installs the digital certificate and then moves the user on in the account flow. initView shows
 * the installing state and starts a check through Analytics. The one RequestHandler then chains
 * the steps by message code: the check result either asks for the contract, when DeviceUtil says a
 * certificate is needed, or shows success; the contract is handed to installCert; the install
 * result shows success and leaves the page. An error switches to the failure state, whose button
 * restarts the chain, and the text on the next button tells onClick which state it is in.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.app.task.BaseRequestHandler;
import com.base.app.task.RequestHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.util.DeviceInfo;
import com.evtanix.plat.kaihu.model.EContract;

/**
 * 数字证书安装
 *
 */
public class CertInstallActi extends BaseActivity {

    private RequestHandler taskHandler;
    private LockableButton nextButton;
    private TextView promptText;
    private ImageView installImage;
    private Button helpButton;
    private TextView resultText;
    private Analytics manager;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.page_digital_certificate_install);
        final String title = getString(R.string.cert_title);
        setMidText(title);
        setBackType(1);
        setRightClickType(3);
        manager = Analytics.getInstance(that);
        manager.recordPage(null, title);
        bindViews();

        showInstalling();
        startInstall();
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_szzs");
    }

    private void bindViews() {
        nextButton = (LockableButton) findViewById(R.id.next);
        installImage = (ImageView) findViewById(R.id.installImg);
        promptText = (TextView) findViewById(R.id.install_prompt);
        resultText = (TextView) findViewById(R.id.install_result);
        helpButton = (Button) findViewById(R.id.callHelpBtn);
    }

    private void startInstall() {
        // The check's result comes back to getTaskHandler's handler as message 3329.
        addTaskId(manager.checkCert(getTaskHandler()));
        onEventWithQsName("kh_btn_install_cert");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.next == v.getId()) {
            // The button text is the state flag: showSuccess sets next_step and showFailure sets
            // click_install, so any text other than next_step means retry.
            if (getString(R.string.next_step).equals(nextButton.getText().toString())) {
                finishFlow();
                onEventWithQsName("g_click_szzs_btn_next");
            } else {
                showInstalling();
                startInstall();
                onEventWithQsName("g_click_szzs_btn_retry");
            }
        } else if (R.id.callHelpBtn == v.getId()) {
            DeviceInfo.callCustomerService(that);
            onEventWithQsName("g_click_szzs_btn_kf");
        }
    }

    private void finishFlow() {
        // Asks PageRouter for the page after this one; only ApplyResultActi gets an intent built
        // with true, any other next page goes through goPopNextCls. finish runs in both cases.
        if (PageRouter.getInstance(that).getNextClass(this.getClass()) == ApplyResultActi.class) {
            // 下一步为申请结果页
            goTo(ApplyResultActi.createIntent(that, true));
        } else {
            goPopNextCls();
        }
        finish();
    }

    private RequestHandler getTaskHandler() {
        // Created once and reused, so every task in the chain reports to the same handler.
        if (taskHandler == null) {
            taskHandler = new BaseRequestHandler(that) {

                @Override
                public void handleMessage(int what, int bytes, Object obj) {
                    if (what == 3329) {
                        // A needed certificate starts the contract request; otherwise success
                        // shows without leaving the page, and the user presses next to go on.
                        if (DeviceUtil.needInstallCert(that)) {
                            int taskId = manager.requestCertContract(this);
                            addTaskId(taskId);
                        } else {
                            showSuccess();
                        }
                    } else if (1539 == what) {
                        EContract contract = (EContract) obj;
                        // The contract from the previous step is passed on with an empty string as
                        // the second argument.
                        int taskId = manager.installCert(contract, "", this);
                        addTaskId(taskId);
                    } else if (2051 == what) {
                        showSuccess();
                        // The install result is the only branch that leaves the page by itself.
                        finishFlow();
                    }
                }

                @Override
                public void handleError(int what, int bytes, Object obj) {
                    super.handleError(what, bytes, obj);
                    // The failure views are only updated when nextButton is bound; in that case a
                    // null obj is replaced by an empty string.
                    if (nextButton != null) {
                        showFailure();
                        if (obj == null) {
                            obj = "";
                        }
                    }
                    onEventWithQsName("kh_install_cert_failed", obj.toString());
                }
            };
        }
        return taskHandler;
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_szzs_btn_back");
    }

    private void showInstalling() {
        nextButton.setVisibility(View.GONE);
        installImage.setImageResource(R.drawable.icon_niu_ing);
        promptText.setVisibility(View.VISIBLE);
        promptText.setText(R.string.install_cert_ing);
        resultText.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
    }

    private void showSuccess() {
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.next_step);
        promptText.setVisibility(View.VISIBLE);
        // The prompt stays visible but blank, and the install image keeps whatever showInstalling
        // set.
        promptText.setText("");
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(R.string.install_succ);
    }

    private void showFailure() {
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.click_install);
        promptText.setVisibility(View.GONE);
        installImage.setImageResource(R.drawable.icon_niu_fail);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(R.string.install_fail);
        helpButton.setVisibility(View.VISIBLE);
    }
}
