/*
 * Shows a broker's activity page inside the detail screen. initView builds the layout in
 * BaseFragment's content area and loads the current broker from QsMgr. It hides the prize button
 * when there is no award URL, then loadDetail fills the web view, which onDestroy releases. The
 * prize button opens the award URL in BrowserActivity.
 */
package com.evtanix.plat.kaihu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.view.ExpandWebView;

/**
 * desc: 券商活动页
 */
public class ActiDetailFragment extends BaseFragment {
    private ExpandWebView webView;
    private BrokerInfo qsInfo;

    private void openAwardPage() {
        String url = qsInfo.getActivityAwardUrl();
        String title = getString(R.string.kaihu_entrance_qs_activity_award);
        startIntent(BrowserActivity.createIntent(getActivity(), title, url));
    }

    @Override
    public void initView(View view, Bundle state) {
        setTitleVisibility(View.GONE);
        setContentLayout(R.layout.kaihu_fragment_acti_detail);
        Button btnToAward = (Button) findViewInRoot(R.id.btn_immediately_accept_prize);
        btnToAward.setOnClickListener(this);

        qsInfo = QsMgr.getQs(getContext());

        // TextUtils.isEmpty also covers null, so openAwardPage is only reachable when an award URL
        // exists.
        if (TextUtils.isEmpty(qsInfo.getActivityAwardUrl())) {
            btnToAward.setVisibility(View.GONE);
        }

        loadDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();

        if (id == R.id.btn_immediately_accept_prize) {
            openAwardPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) webView.release();
    }

    public void loadDetail() {
        webView = (ExpandWebView) findViewInRoot(R.id.wv_acti_detail);
        // The host must be a QsDetailActi, since its urlListener receives link clicks from the
        // page; any other host makes this cast throw.
        webView.setClickLinkListener(((QsDetailActi) getBaseActivity()).urlListener);

        String activityUrl = qsInfo.getActivityTabUrl();   // 券商活动tab地址

        // The activity tab URL wins; only when it is empty is the broker's activity text rendered
        // as HTML in place.
        if (!TextUtils.isEmpty(activityUrl)) {    // 优先取券商活动tab地址
            webView.loadUrl(activityUrl);
        } else { // 活动详情
            webView.loadRichText(null, qsInfo.getActivity(), "text/html", "utf-8", null);
        }
    }
}
