/*
 * Shows the detail page of the current Qs and hands its two buttons off to the opening flow.
 * onContentViewCreated inflates the layout, tags the continue button 1 or 2 (2 when
 * QsIdUtil.isQs13 holds, with a different label), reads the current Qs and only then calls
 * initWebView, which reads that Qs. onClick reads the tag back to pick a tracking event, and
 * onDestroy destroys the web view that initWebView found.
 */
package com.evtanix.plat.kaihu.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.QsDetailActi;
import com.evtanix.plat.kaihu.sdk.manager.QsConfigUtil;
import com.evtanix.plat.kaihu.sdk.manager.QsIdUtil;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.view.ExpandWebView;
import com.evtanix.plat.kaihu.sdk.view.WebPage;

public class QsDetailFragment extends BaseFragment {

    private Qs qs;
    private ExpandWebView webView;

    public void initWebView() {
        webView = (ExpandWebView) findContentView(R.id.webView);
        // Casts the host activity to QsDetailActi to borrow its link listener, so this fragment
        // only works inside that activity; any other host fails here with a ClassCastException.
        webView.setClickLinkListener(((QsDetailActi) getBaseActivity()).urlListener);
        String detailUrl = qs.getServeContentUrl();

        webView.setScrollChangedListener(new WebPage.PageEventListener() {
            @Override
            public void onPageEvent() {
                trackEventDelayed("g_slide_qsxq_seg_makh");
            }
        });
        String guideRichText = qs.getQsOpenGuideRich();
        // Inline rich text wins over the detail URL; when both are empty the web view is left
        // blank.
        if (!TextUtils.isEmpty(guideRichText)) {
            webView.loadRichTextWithBaseUrl(null, guideRichText, "text/html", "utf-8", null);
        } else {
            if (!TextUtils.isEmpty(detailUrl)) {
                webView.loadUrl(detailUrl);
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_cont_open) {
            // The tag is 1 or 2 as set in onContentViewCreated; 2 marks the isQs13 variant and
            // logs the other event, but both paths open the Qs with the same call.
            int tag = (int) v.getTag();
            if (tag == 2) {
                trackEventDelayed("g_click_qsxq_btn_cxkh");
            } else {
                trackEventDelayed("g_click_qsxq_btn_jxkh");
            }
            AppUtils.openQsWithOptions(getActivity(), qs, "", true, true);
        } else if (id == R.id.btn_to_comment) {
            trackEventDelayed("g_click_qsxq_btn_jdcx");
            // isQs59 routes through openQsIfAllowed; otherwise this matches the continue button's
            // call.
            if (QsIdUtil.isQs59(getActivity())) {
                AppUtils.openQsIfAllowed(getActivity(), qs);
            } else {
                AppUtils.openQsWithOptions(getActivity(), qs, "", true, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        setBottomBarVisibility(View.GONE);
        addLayout(R.layout.hxsdk_fragment_qs_detail);
        Button continueBtn = (Button) findContentView(R.id.btn_cont_open);
        Button jdcxBtn = (Button) findContentView(R.id.btn_to_comment);
        continueBtn.setOnClickListener(this);
        continueBtn.setTag(1);
        jdcxBtn.setOnClickListener(this);
        if (getActivity() != null && QsIdUtil.isQs13(getActivity())) {
            continueBtn.setText(getString(R.string.hxtg_sdk_continue_dengji));
            continueBtn.setTag(2);
        }
        this.qs = QsConfigUtil.getCurrentQs(getContext());

        initWebView();
    }
}
