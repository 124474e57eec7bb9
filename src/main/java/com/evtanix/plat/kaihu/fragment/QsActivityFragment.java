/*
 * Activity tab of a broker detail screen. initContent inflates the layout, reads the Qs from
 * QsManager and then fills a web view with the tab URL when there is one, otherwise with the
 * rich-text info as HTML. A button opens the award page in BrowserActivity and is hidden when no
 * award URL exists. The web view is released on destroy.
 */
package com.evtanix.plat.kaihu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.view.ExpandWebView;

public class QsActivityFragment extends BaseFragment3 {
    private ExpandWebView webView;
    private Qs qs;

    private void openActivityAward() {
        String url = qs.getQsActivityAwardUrl();
        String title = getString(R.string.lqhdjl);
        openIntent(BrowserActivity.createIntent(getActivity(), title, url));
    }

    @Override
    public void initContent(View view, Bundle bundle) {
        setBottomVisibility(8);
        inflateContent(R.layout.lay_qs_activity_content);
        Button button = (Button) findViewInRoot(R.id.train_vip_info);
        button.setOnClickListener(this);
        // qs must be set here before loadActivityContent and openActivityAward run, since both
        // read it.
        qs = QsManager.getQs(getContext());
        if (TextUtils.isEmpty(qs.getQsActivityAwardUrl()))
            button.setVisibility(View.GONE);
        loadActivityContent();
    }

    public void loadActivityContent() {
        webView = (ExpandWebView) findViewInRoot(R.id.expand_web_view_activity);
        // The host activity has to be a QsDetailActi, because its reload listener is taken through
        // this cast.
        webView.setPageListener(((QsDetailActi) getBaseActivity()).reloadListener);
        String url = qs.getActivityTabUrl();
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
        else
            webView.loadRichText(null, qs.getQsActiveInfoRich(), "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.train_vip_info) {
            openActivityAward();
            trackClickEvent("g_click_qsxq_btn_ljlj");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView stays null if the content was never built, so release only runs for a view that
        // was set up.
        if (webView != null)
            webView.release();
    }
}
