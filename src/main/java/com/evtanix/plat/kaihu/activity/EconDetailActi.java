/*
 * Shows the detail of one e-contract passed as the "econ" extra, rendered as HTML in an
 * ExpandWebView, and moves on to ArbitrationWayActi when the commit view is clicked. The request
 * goes through AccountManager2 with a lazily created EconDetailCallback, and its task id is
 * registered through addTaskId. clickReload repeats the same request. Commit reuses this
 * activity's intent, so the "econ" and "way" extras reach the next screen, where "way" seeds the
 * preselected choice.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.ArbitrationWay;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.view.ExpandWebView;

import com.evtanix.plat.kaihu.net.AccountRequest;

public class EconDetailActi extends BaseActivity {

    private ExpandWebView webView;

    private AccountRequest mHandler;


    public EconDetailActi() {
    }

    final void loadHtml(String html) {
        // The view is looked up here rather than in initView, so webView stays null until HTML is
        // first loaded; onDestroy checks for that.
        webView = findViewById(R.id.webView);
        // Uses no base URL and no history URL, and treats the content as UTF-8 HTML.
        webView.loadHtmlData(null, html, "text/html", "utf-8", null);
    }

    private AccountRequest getResultHandler() {
        if (mHandler == null) {
            mHandler = new EconDetailCallback(this, that);
        }
        return mHandler;
    }

    private void loadContract() {
        showProgressDialog(R.string.progress_wait);
        EContract contract = (EContract) getIntent().getParcelableExtra("econ");
        addTaskId(AccountManager2.getInstance(that).requestContractDetail(contract, getResultHandler()));
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        loadContract();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setMidText(R.string.econ_detail);
        setRightClickType(3);
        setContentView(R.layout.econ_detail);
        loadContract();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.commit) {
            Intent next = getIntent();
            // setClass retargets the same intent, keeping all of its extras.
            next.setClass(that, ArbitrationWayActi.class);
            goTo(next);
            // Finished so that going back from the next screen skips this one.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.release();
        }
    }

    public static Intent createIntent(Context context, EContract econ, ArbitrationWay way) {
        Intent intent = new Intent(context, EconDetailActi.class);
        intent.putExtra("econ", econ);
        intent.putExtra("way", way);
        return intent;
    }
}
