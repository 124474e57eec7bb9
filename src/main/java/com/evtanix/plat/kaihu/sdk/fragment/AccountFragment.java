/*
 * Shows the account tab on top of BaseFragment3. initContent inflates the tab layout and wires
 * three rows to onClick. onClick opens the history screen, a browser page for the branch URL and
 * title held by KaihuManager, or the privacy page chosen by the login flag, and logs one click
 * event for each. A page-view event is logged on resume and when the tab is unhidden.
 */
package com.evtanix.plat.kaihu.sdk.fragment;

import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.fragment.BaseFragment3;
import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.util.PrivacyUrls;

/**
 * Account tab: the history, branch (yyb) and advice rows.
 */
public class AccountFragment extends BaseFragment3 {

    /**
     * Runs from initContent, so the base container views exist. The rows can only be wired after
     * inflateContent has added the tab layout.
     */
    private void initView() {
        setRightText(R.string.hxs_tab_account);
        setLeftVisibility(View.GONE);
        inflateContent(R.layout.hxs_fragment_account);
        findViewInRoot(R.id.tv_query_history).setOnClickListener(this);
        findViewInRoot(R.id.tv_yyb).setOnClickListener(this);
        findViewInRoot(R.id.tv_advice).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The BaseFragment3 handler runs before the row checks, so both handle every click.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_query_history) {
            openActivity(HistoryRecordActi.class);
            trackEvent("g_click_zh_khjd");
        } else if (id == R.id.tv_yyb) {
            String url = KaihuManager.getInstance().getYybUrl();
            String title = KaihuManager.getInstance().getYybTitle();
            openIntent(BrowserActivity.createIntent(getActivity(), title, url));
            trackEvent("g_click_zh_czyyb");
        } else if (id == R.id.tv_advice) {
            // The login flag picks which privacy URL PrivacyUrls returns. The page title is always
            // the fixed privacy string.
            String privacyUrl = PrivacyUrls.getPrivacyUrl(SdkConfigFlags
                    .getInstance(getActivity()).isLoginEnabled());
            String title = getString(R.string.hxs_kaihu_privacy);
            openIntent(BrowserActivity.createIntent(getActivity(), title, privacyUrl));
            trackEvent("g_click_zh_yjfk");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            trackEvent("g_page_zh");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the tab is hidden, so the page event is sent only when the tab
        // is visible. onHiddenChanged covers a tab that becomes visible without a resume.
        if (isVisible()) {
            trackEvent("g_page_zh");
        }
    }

    /**
     * BaseFragment3.onCreateView calls this after the base container views are bound, so
     * setRightText and inflateContent can use them.
     */
    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        initView();
    }

}
