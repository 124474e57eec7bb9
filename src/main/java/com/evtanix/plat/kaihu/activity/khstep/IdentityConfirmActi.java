/*
 * Screen that hosts the application-result form, using one of four fragment variants picked from
 * account settings. Back handling first gives way to a running progress dialog, then to the
 * fragment's own back handling, then to an open keyboard. Only after that does it either offer a
 * return to the main page or step back through the flow to the previous screen or the image-upload
 * screen.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.confirm.ApplyResultFragment;
import com.evtanix.plat.kaihu.confirm.form.ApplyResultAltFragment;
import com.evtanix.plat.kaihu.confirm.form.ApplyResultBankFragment;
import com.evtanix.plat.kaihu.confirm.form.ApplyResultDefaultFragment;
import com.evtanix.plat.kaihu.confirm.form.ApplyResultSimpleFragment;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.flow.ActivityRecord;

public class IdentityConfirmActi extends BaseActivity {

    private ApplyResultFragment confirmView;

    /**
     * Steps back in the flow if it is active and has a previous screen: that screen is opened only
     * if it is not already alive, then this one finishes. Otherwise UploadImgActivity is handled
     * the same way.
     */
    @Override
    public void clickBack() {
        if (isProgressIng()) {
            return;
        }

        if (confirmView.handleBack()) {
            return;
        }

        if (hideKeyBoard()) {
            return;
        }

        onEventWithQsName("g_click_wszl_btn_back");

        if (ConfigManager.getInstance().isBackToMain()) {
            showGoMainPageDialog();
        } else {
            ActivityMgr mgr = ActivityMgr.getInstance();
            ActivityRecord r = ActivityRecord.getInstance();
            if (r.isFlowActive()) {
                Class<?> cls = r.getPreviousActi(that, IdentityConfirmActi.class);
                if (cls != null) {
                    if (!mgr.existActi(cls.getName())) {
                        goTo(cls);
                    }
                    finish();
                    return;
                }
            }

            if (!mgr.existActi(UploadImgActivity.class.getName())) {
                goTo(UploadImgActivity.newIntent(that, true));
            }
            finish();
        }
    }

    /**
     * The default form is used unless the form is customized. Among customized forms the bank form
     * wins, then any of the three alt flags, and otherwise the simple form.
     */
    private ApplyResultFragment createConfirmView() {
        ApplyResultFragment view;
        if (!AccountManager.isConfirmFormCustomized(that)) {
            view = new ApplyResultDefaultFragment();
        } else if (AccountManager.isBankConfirmForm(that)) {
            view = new ApplyResultBankFragment();
        } else if (AccountManager.isAltConfirmForm(that)
                || AccountManager.isAltConfirmLayout(that)
                || AccountManager.isAltConfirmStyle(that)) {
            view = new ApplyResultAltFragment();
        } else {
            view = new ApplyResultSimpleFragment();
        }

        return view;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getWindow().setSoftInputMode(18);
        setRightClickType(3);
        String midText = getString(R.string.wf_result_title);
        setMidText(midText);
        AccountManager2.getInstance(that).recordPage(null, midText);

        // The fragment must exist before clickBack runs, since it calls handleBack on it.
        confirmView = createConfirmView();
        confirmView.setHostActivity(this);
        showFrament(confirmView);
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_wszl");
    }
}
