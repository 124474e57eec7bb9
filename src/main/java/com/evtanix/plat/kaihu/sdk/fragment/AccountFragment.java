package com.evtanix.plat.kaihu.sdk.fragment;

import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.BrowserActivity;
import com.evtanix.plat.kaihu.sdk.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.util.PrivacyUrls;

/**
 * Account tab. Only the history and advice rows get this click listener in initView.
 */
public class AccountFragment extends BaseFragment {

    private void initView() {
        setTitle(R.string.hxs_tab_account);
        setFilterVisibility(View.GONE);
        addLayout(R.layout.hxs_fragment_account);
        findContentView(R.id.tv_query_history).setOnClickListener(this);
        findContentView(R.id.tv_advice).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Call super first so the base reload and search handling still runs for the shared views.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_query_history) {
            startPage(HistoryRecordActi.class);
            trackEvent("g_click_zh_khjd");
        } else if (id == R.id.tv_yyb) {
            String url = QsManager.getInstance().getYybUrl();
            QsManager.getInstance().getYybTitle();
            startIntent(BrowserActivity.createIntent(getActivity(), "", url));
            trackEvent("g_click_zh_czyyb");
        } else if (id == R.id.tv_advice) {
            // Which privacy page opens depends on the login flag in SdkConfigFlags.
            String privacyUrl = PrivacyUrls.getPrivacyUrl(SdkConfigFlags
                    .getInstance(getActivity()).isLoginEnabled());
            String title = getString(R.string.hxs_kaihu_privacy);
            startIntent(BrowserActivity.createIntent(getActivity(), title, privacyUrl));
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

    /**
     * The isVisible check keeps a hidden tab from counting a page view; showing it again is
     * counted in onHiddenChanged instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            trackEvent("g_page_zh");
        }
    }

    /**
     * BaseFragment.onCreateView calls this after the base container views are bound, so setTitle
     * and addLayout can use them.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        initView();
    }

}
