/*
 * Reacts to login events from BaseWtLoginActi. Action 12289 and a reload both start the third-bank
 * query. Action 13057 opens ThirdBankModifyActi with the returned ThirdBankResult, and 13058 opens
 * WtThreePartyActi.
 */
package com.evtanix.plat.nethall.activity;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.nethall.model.ThirdBankResult;

/**
 * 第三方存管业务的登录页
 */
public class ThirdBankLoginActi extends BaseWtLoginActi {

    @Override
    protected final String getPageKey() {
        return "wt_third_bank";
    }

    @Override
    protected final void onLoginEvent(int action, Object data) {
        if (action == 12289) {
            closeKeyboardIfShown();

        } else if (action == 13057) {
            dismissProgressDialog();
            ThirdBankResult result = (ThirdBankResult) data;
            goTo(ThirdBankModifyActi.createIntent(that, result));

        } else if (action == 13058) {
            dismissProgressDialog();
            goTo(WtThreePartyActi.class);
        }
    }

    @Override
    protected final void onLoginFailure(int action, Object data) {
        // A -6 failure has its data cast to WtResult without a check; every other failure shows
        // the error pager.
        if (action == -6) {
            goTo(WtResultActi.newIntent(that, (WtResultActi.WtResult) data));
        } else {
            showErrorPager(data);
        }
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        closeKeyboardIfShown();
    }

    /**
     * Sets loginType to 1, shows the checking dialog and starts queryThirdBank with the base
     * network callback.
     */
    private void closeKeyboardIfShown() {
        // 刷新成功了，就登陆
        loginType = 1;//登录第三方银行
        showProgressDialog(R.string.checking);
        addTaskId(dataManager.queryThirdBank(getNetCallback()));
    }

}
