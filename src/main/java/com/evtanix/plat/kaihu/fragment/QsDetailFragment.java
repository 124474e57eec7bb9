/*
 * Shows the detail page for the Qs item that QsManager returns: it hides the footer, inflates
 * content with an open button and a query button, and loads rich HTML or a URL into an
 * ExpandWebView. The open button's tag records its variant (1 by default, 2 when
 * QsChecker.isQs1313OrThirteenN holds), and onClick reads it to pick the tracked event before
 * AppUtils.openAccount. The hosting activity must be a QsDetailActi, since its reloadListener
 * becomes the web view's error listener, and the web view is released in onDestroy.
 */
package com.evtanix.plat.kaihu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.manager.QsChecker;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.view.ExpandWebView;

public class QsDetailFragment extends BaseFragment3 {

	private ExpandWebView webView;
	private Qs qsInfo;

	@Override
	public void initContent(View view, Bundle savedInstanceState) {
		setBottomVisibility(View.GONE);
		inflateContent(R.layout.content_qs_detail);
		Button openBtn = (Button) findViewInRoot(R.id.btn_open_account);
		Button queryButton = (Button) findViewInRoot(R.id.btn_query_qrcode);
		openBtn.setOnClickListener(this);
		// Tag 1 marks the default text; the branch below switches it to 2 along with the text.
		openBtn.setTag(1);
		queryButton.setOnClickListener(this);

		if (getActivity() != null) {
			if (QsChecker.isQs1313OrThirteenN(getActivity())) {
				openBtn.setText(getString(R.string.btn_exc_open));
				openBtn.setTag(2);
			}
		}

		// qsInfo must be non-null, since loadWebContent reads it without a check.
		qsInfo = QsManager.getQs(getContext());
		loadWebContent();
	}

	public void loadWebContent() {
		webView = (ExpandWebView) findViewInRoot(R.id.qs_web);
		webView.setErrorListener(((QsDetailActi) getBaseActivity()).reloadListener);
		String url = qsInfo.getServeContentUrl();
		webView.setSlideCallback(new SlideCallback(this));
		String serveRichText = qsInfo.getQsOpenGuideRich();
		// Rich text wins; the URL loads only when the rich text is empty, and if both are empty
		// nothing is loaded.
		if (!TextUtils.isEmpty(serveRichText)) {
			webView.loadRichText(null, serveRichText, "text/html", "utf-8", null);
		} else if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// Super still handles reload taps, and finishes the activity for the left button.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_open_account) {
			// The tag is the Integer set in initContent, unboxed here.
			int mark = (int) v.getTag();
			if (mark == 2) {
				trackClickEvent("g_click_qsxq_btn_cxkh");
			} else {
				trackClickEvent("g_click_qsxq_btn_jxkh");
			}
			AppUtils.openAccount(getActivity(), qsInfo, "", true, true);
		} else if (id == R.id.btn_query_qrcode) {
			trackClickEvent("g_click_qsxq_btn_jdcx");
			// Only the isQs59 case queries progress; otherwise the query button opens the account
			// just as the open button does.
			if (QsChecker.isQs59(getActivity())) {
				AppUtils.queryProgress(getActivity(), qsInfo);
			} else {
				AppUtils.openAccount(getActivity(), qsInfo, "", true, true);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webView is set only in loadWebContent, so it is null if the view was never built.
		if (webView != null) {
			webView.release();
		}
	}

}
