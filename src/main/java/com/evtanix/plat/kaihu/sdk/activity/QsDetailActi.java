/*
 * Shows the details of one Qs. onCreateActivity resets the session and requests the details for
 * the "qsId" extra, and onReload repeats that request. When the shared handler gets response 8451,
 * it hides loading, stores the Qs and saves it with QsConfigUtil. showDetail then fills the header
 * views and adds QsDetailFragment through switchTab. Errors are shown only when the callback's
 * pageNo equals the stored request id. urlListener sends tel: links to a call dialog and other
 * URLs to BrowserActivity.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.config.KhDataHolder;
import com.evtanix.plat.kaihu.sdk.fragment.BaseFragment;
import com.evtanix.plat.kaihu.sdk.fragment.QsDetailFragment;
import com.evtanix.plat.kaihu.sdk.http.task.ActivityResponseHandler;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.manager.ImageLoader;
import com.evtanix.plat.kaihu.sdk.manager.QsConfigUtil;
import com.evtanix.plat.kaihu.sdk.manager.QsRequestManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.view.MyRatingBar;
import com.evtanix.plat.kaihu.sdk.view.WebPage;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 通道详情
 */
public class QsDetailActi extends BaseActivity {
    /**
     * There is only one tab name, so switchTab(0) is the only valid call. The name doubles as the
     * fragment tag.
     */
    private static final String[] tabNames;
    private static final Map<String, String> tabTitles = new HashMap<String, String>();
    private Qs qs;
    private QsRequestManager qsManager;
    /**
     * Holds the id of the latest detail request. handleError compares it with the pageNo argument.
     */
    private int requestId;
    private String phone;
    private int pendingTab = 3;
    private boolean firstLoad = true;

    static {
        tabTitles.put("profile", "Kaihu");
        tabNames = new String[]{"Kaihu"};
    }

    private void loadDetail(String qsId) {
        // Each call replaces requestId and registers the new id through addRequestId.
        requestId = qsManager.requestQsDetail(getDetailHandler(), qsId);
        addRequestId(requestId);
        showLoadingDialog(2131558636);
    }

    public static Intent createIntent(Context con, String qsId, String urlTab) {
        Intent intent = new Intent(con, QsDetailActi.class);

        intent.putExtra("qsId", qsId);
        intent.putExtra("tab", urlTab);
        return intent;
    }

    private BaseRequestHandler detailHandler;

    private BaseRequestHandler getDetailHandler() {
        // The handler is created once and reused, so every reload goes through the same instance.
        if (detailHandler == null) {
            detailHandler = new ActivityResponseHandler(this) {
                @Override
                public void handleError(int requestId, int pageNo, Object obj) {
                    super.handleError(requestId, pageNo, obj);
                    if (pageNo == QsDetailActi.this.requestId) {
                        QsDetailActi.this.showRequestError(obj);
                    }
                }

                @Override
                public void handleMessage(int requestId, int pageNo, Object obj) {
                    super.handleMessage(requestId, pageNo, obj);
                    // Only callbacks with id 8451 are treated as the detail result, and their obj
                    // is cast to Qs.
                    if (requestId == 8451) {
                        QsDetailActi.this.hideLoading();
                        qs = (Qs) obj;
                        QsConfigUtil.saveQs(QsDetailActi.this, qs);
                        showDetail();
                    }
                }
            };
        }
        return detailHandler;
    }

    private void showDetail() {
        setTitleText(qs.getName());
        ImageView logoView = findViewById(R.id.qs_label);
        ImageLoader.options(this).load(qs.getQsLogoUrl()).
                placeholder(2131165712).into(logoView);
        TextView nameText = findViewById(R.id.tv_qs_name);
        TextView ratingText = findViewById(R.id.tv_qs_rating);
        MyRatingBar ratingBar = findViewById(R.id.rating_bar);
        // Star size is set up before setRating is called.
        ratingBar.initStars(getResources().getDimensionPixelSize(2131099994));
        TextView tagsText = findViewById(R.id.tv_tags);
        TextView actionText = findViewById(R.id.status_text);

        actionText.setOnClickListener(this);
        nameText.setTextColor(getResources().getColor(2131034397));
        nameText.setText(qs.getName());
        ratingBar.setRating(qs.getQsScore());
        ratingText.setText(getString(2131558593, qs.getQsScore()));
        tagsText.setText(qs.getQsShowTabs());
        switchTab(0);
    }

    private BaseFragment createTabFragment() {
        BaseFragment fragment = new QsDetailFragment();

        fragment.setBaseActivity(this);
        return fragment;
    }

    private void switchTab(int position) {
        String tag = tabNames[position];

        // The transaction is skipped once the activity is finishing or destroyed.
        if (!TextUtils.isEmpty(tag) && !isDestroyed() && !isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment;

            //先隐藏其他fragment再添加
            for (String beHiddenTag : tabNames) {
                fragment = fm.findFragmentByTag(beHiddenTag);
                if (fragment != null) {
                    ft.hide(fragment);
                }
            }
            //已经添加就show不添加
            fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                ft.show(fragment);
            } else {
                ft.add(com.zenvivo.android.b2c.privacy.provider.R.id.content, createTabFragment(), tag);
            }
            try {
                // If the commit throws, the stack trace is printed and the activity finishes.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onReload() {
        super.onReload();
        String qsId = getStringParam("qsId");

        loadDetail(qsId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.status_text) {
            AppUtils.openQs(this, qs,"");
            statEvent("g_click_qsxq_btn_kh");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the Kh data is cleared each time the page
        // becomes visible.
        KhDataHolder.clearKhData(this);
        statEvent("g_page_qsxq");
    }

    public WebPage.UrlOverrideListener urlListener = new WebPage.UrlOverrideListener() {
        @Override
        public boolean shouldOverrideUrl(WebPage view, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("tel:")) {
                    // Percent escapes are decoded before the prefix is cut, then "-" and "+" are
                    // stripped. For example, "tel:%2B86-10-1234" becomes "+86-10-1234" and then
                    // "86101234".
                    url = URLDecoder.decode(url);
                    phone = url.substring("tel:".length());
                    phone = phone.replace("-", "");
                    phone = phone.replace("+", "");
                    Logger.debug("QsDetailActi", "phone=" + phone);
                    if (!TextUtils.isEmpty(phone)) {
                        AppUtils.showCallDialog(QsDetailActi.this, phone);
                    }
                    // tel: links are always consumed, even when no digits are left to call.
                    return true;
                }
                // Any other nonempty URL opens in BrowserActivity, and returning true stops
                // WebPage from loading it itself.
                Intent intent = BrowserActivity.createIntent(QsDetailActi.this, "", url);
                startActi(intent);
                return true;
            }
            // An empty URL returns false and is left to WebPage's default handling.
            return false;
        }
    };

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setContentView(2131427490);
        qsManager = QsRequestManager.getInstance(this);
        String qsId = getStringParam("qsId");
        AppUtils.resetSession(this);

        loadDetail(qsId);
    }
}
