/*
 * Builds the account-opening guide page for the current broker inside BaseFragment's content area.
 * initView binds two buttons, changes the continue button when one broker check holds, loads the
 * broker from QsMgr and fills a web view through loadGuidePage. Both buttons pass the broker to
 * CommonUtil helpers, and onDestroy releases the web view.
 */
package com.evtanix.plat.kaihu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.support.QsUtil;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.view.ExpandWebView;

/**
 * 开户引导页
 */
public class KaihuGuideFragment extends BaseFragment {
    private ExpandWebView webView;
    private BrokerInfo qsInfo;

    @Override
    public void initView(View view, Bundle state) {
        setTitleVisibility(View.GONE);
        setContentLayout(R.layout.kaihu_fragment_kaihu_guide);
        Button btnContinue = (Button) findViewInRoot(R.id.btn_continue);
        Button btnKaihuProgress = (Button) findViewInRoot(R.id.btn_kaihu_progress);

        btnContinue.setOnClickListener(this);
        btnContinue.setTag(1);  // 标识为"继续开户"
        btnKaihuProgress.setOnClickListener(this);

        if (getActivity() != null) {
            // When QsUtil.isQs1313 holds, the continue button gets the kaihu_chongxinkaihu text
            // and tag 2 instead of 1; getActivity() is checked first because the check takes the
            // activity.
            if (QsUtil.isQs1313(getActivity())) {
                btnContinue.setText(getString(R.string.kaihu_chongxinkaihu));

                btnContinue.setTag(2);
            }
        }

        qsInfo = QsMgr.getQs(getContext());
        loadGuidePage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();

        if (id == R.id.btn_continue) {
            CommonUtil.openQsPhoneWithOptions(getActivity(), qsInfo, "", true, true);
        } else if (id == R.id.btn_kaihu_progress) {
            // The progress button differs from the continue button only when QsUtil.isQs59 holds;
            // otherwise both make the same call.
            if (QsUtil.isQs59(getActivity())) {
                CommonUtil.openQsPhoneUnlessSpecial(getActivity(), qsInfo);
            } else {
                CommonUtil.openQsPhoneWithOptions(getActivity(), qsInfo, "", true, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) webView.release();
    }

    public void loadGuidePage() {
        webView = (ExpandWebView) findViewInRoot(R.id.wv_kaihu_guide);
        // As in ActiDetailFragment, link clicks need a QsDetailActi host, or this cast throws.
        webView.setClickLinkListener(((QsDetailActi) getBaseActivity()).urlListener);

        // 优先加载profile，其次serveContentUrl
        String serveContentUrl = qsInfo.getServeContentUrl();
        String profile = qsInfo.getProfile();

        // Profile HTML wins over the URL; when both are empty, nothing is loaded.
        if (!TextUtils.isEmpty(profile)) {
            webView.loadRichText(null, profile, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(serveContentUrl)) {
            webView.loadUrl(serveContentUrl);
        }
    }
}
