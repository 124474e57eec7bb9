/*
 * Shows one broker's detail page. On content init it resets the session and requests the broker
 * detail through NetworkManager, and it keeps the returned request id. When the response handler
 * gets message code 8451, it stores the BrokerInfo, saves it through QsMgr, builds the tabs and
 * fills the header views. Tabs can only be built after that, because the tab count comes from
 * isShowActivity. The radio group drives both an animated underline and fragment switching,
 * through selectedIndex, tabWidth and indicatorOffset, which initIndicator, moveIndicator and
 * onCheckedChanged share.
 */
package com.evtanix.plat.kaihu.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.net.task.ErrorDisplayHandler;
import app.net.task.ResponseHandler;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.ClientInfoCache;
import com.evtanix.plat.kaihu.fragment.ActiDetailFragment;
import com.evtanix.plat.kaihu.fragment.BaseFragment;
import com.evtanix.plat.kaihu.fragment.KaihuGuideFragment;
import com.evtanix.plat.kaihu.fragment.QsCommentFragment;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.view.MyRatingBar;
import com.evtanix.plat.kaihu.view.WebContainer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class QsDetailActi extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final Map<String, String> tabTitles;
    private String phone;
    private static final String[] tabNames;
    private static final int[] tabViewIds;
    /**
     * Id of the latest detail request, set by loadDetail; the error handler compares against it.
     */
    private int requestId;
    private ResponseHandler responseHandler;
    private NetworkManager qsRepository;
    private BrokerInfo qsInfo;
    private RadioGroup radioGroup;
    private View indicatorLine;
    private int selectedIndex;
    /**
     * Starts at 3 and is replaced by 2 or 3 in setupTabs; initIndicator divides the screen width
     * by it.
     */
    private int tabCount = 3;
    private int tabWidth;
    private int indicatorOffset;

    /**
     * Built lazily once and reused, so every loadDetail call, including reloads, passes the same
     * handler instance.
     */
    private ResponseHandler getHandler() {
        if (responseHandler == null) {
            responseHandler = new ErrorDisplayHandler(this) {
                @Override
                public void handleError(int what, int arg1, Object obj) {
                    super.handleError(what, arg1, obj);
                    // Only an error for the current detail request passes its payload to
                    // showLoadingDialog; errors from other tasks get only the base handling.
                    if (arg1 == requestId) {
                        showLoadingDialog(obj);
                    }
                }

                @Override
                public void handleMessage(int what, int arg1, Object obj) {
                    super.handleMessage(what, arg1, obj);
                    // Order matters: qsInfo must be assigned before setupTabs and showQsInfo,
                    // because both read it.
                    if (what == 8451) {
                        dismissProgressDialog();
                        qsInfo = (BrokerInfo) obj;
                        QsMgr.saveQs(QsDetailActi.this, qsInfo);
                        setupTabs();
                        showQsInfo();
                    }

                }
            };
        }
        return responseHandler;
    }

    /**
     * Requires qsInfo to be set; fills the title, logo, name, rating, score text and labels from
     * it.
     */
    private void showQsInfo() {
        setMidText(qsInfo.getBrokerName());
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ImageLoader.with(this).setUrl(qsInfo.getKhLogo()).setPlaceholder(R.drawable.kaihu_qs_logo_def).into(ivLogo);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvPrize = (TextView) findViewById(R.id.tv_prize_score);
        MyRatingBar ratingBar = (MyRatingBar) findViewById(R.id.ratingbar);
        int width = getResources().getDimensionPixelSize(R.dimen.dimen_32_dip);
        ratingBar.setStarSize(width);
        TextView tabsView = (TextView) findViewById(R.id.tv_tabs);
        TextView kaihuBtn = (TextView) findViewById(R.id.kaihuBtn);
        
        // 设置点击事件
        kaihuBtn.setOnClickListener(this);

        int otc_color = getResources().getColor(R.color.kaihu_text_black);
        tvName.setTextColor(otc_color);

        tvName.setText(qsInfo.getBrokerName());
        ratingBar.setScore(qsInfo.getScore());
        // The score both sets the star bar and is formatted into the kaihu_entrance_score string.
        tvPrize.setText(getString(R.string.kaihu_entrance_score, qsInfo.getScore()));
        tabsView.setText(qsInfo.getLabelsText());
    }

    static {
        tabTitles = new HashMap<>();
        tabTitles.put("profile", "Kaihu");
        tabTitles.put("comment", "Comment");
        tabTitles.put("activity", "Award");

        // These names are also the fragment tags in switchTab, so their order must match
        // tabViewIds and the 0, 1, 2 indexes used by onCheckedChanged and createTabFragment.
        tabNames = new String[]{"Kaihu", "Comment", "Award"};
        tabViewIds = new int[]{
                R.id.kaihuGuide,        // 第一个选项卡 - 开户攻略
                R.id.userComment,       // 第二个选项卡 - 用户评价
                R.id.actiDetail         // 第三个选项卡 - 活动详情
        };
    }

    /**
     * Returns true when it handles a non-empty link itself, and false for an empty one so the web
     * container keeps its default handling.
     */
    public WebContainer.ClickLinkListener urlListener = new WebContainer.ClickLinkListener() {
        @Override
        public boolean onClickLink(WebContainer webView, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("tel:")) {
                    // The link is URL-decoded and the "tel:" prefix removed, then dashes and plus
                    // signs are stripped; for example "tel:%2B86-10-1234" decodes to "+86-10-1234"
                    // and ends as "86101234".
                    final String decodedUrl = URLDecoder.decode(url);
                    phone = decodedUrl.substring("tel:".length());

                    phone = phone.replace("-", "");
                    phone = phone.replace("+", "");
                    KaiHuLogger.debug("QsDetailActi", "phone=" + phone);

                    // A number made only of dashes or plus signs becomes empty, so no call dialog
                    // is shown.
                    if (!TextUtils.isEmpty(phone)) {
                        CommonUtil.showCallDialog(QsDetailActi.this, phone);
                    }
                } else {
                    // Any other link opens in BrowserActivity with an empty title.
                    final Intent intent = BrowserActivity.createIntent(QsDetailActi.this, "", url);
                    startIntent(intent);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Centres a fixed-width line under the first tab. For example, on a 1080 px wide screen with 3
     * tabs, tabWidth is 360; if 90dip resolves to 270 px, the offset is (360-270)/2 = 45.
     */
    private void initIndicator() {
        indicatorLine = findViewById(R.id.qs_detail_indicate_line);

        int lineWidth = (int) getResources().getDimension(R.dimen.dimen_90_dip);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        tabWidth = screenWidth / tabCount;
        indicatorOffset = (tabWidth - lineWidth) / 2; // 计算居中的偏移量
        selectedIndex = 0;

        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) indicatorLine.getLayoutParams();
        // selectedIndex was just reset to 0, so the left margin equals indicatorOffset.
        mp.setMargins(indicatorOffset + tabWidth * selectedIndex, 0, 0, 0);
        mp.width = lineWidth;
        indicatorLine.requestLayout();
    }

    private void initRadioGroup() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        // With two tabs, the third radio button, by child position, is hidden so only two tabs
        // remain.
        if (tabCount == 2) {
            View awardRb = radioGroup.getChildAt(2);
            int visibilty = View.GONE;
            awardRb.setVisibility(visibilty);
        }

        // Checking the first tab's button fires onCheckedChanged whenever this changes the checked
        // state, and that handler shows the first fragment.
        RadioButton defaultRb = (RadioButton) radioGroup.findViewById(tabViewIds[0]);
        if (defaultRb != null) {
            defaultRb.setChecked(true);
        }
    }

    private void setupTabs() {
        // tabCount must be set before initIndicator, which divides by it, and before
        // initRadioGroup, which hides the third tab when it is 2.
        tabCount = qsInfo.isShowActivity() ? 3 : 2;
        initIndicator();
        initRadioGroup();
    }

    /**
     * onInitContent reads the "qsId" extra to load the detail.
     */
    public static Intent newIntent(Context con, String qsId, String tab) {
        Intent it = new Intent(con, QsDetailActi.class);
        it.putExtra("qsId", qsId);
        it.putExtra("tab", tab);

        return it;
    }

    /**
     * Animates the absolute x position between tab slots. For example, with tabWidth 360 and
     * offset 45, moving from tab 0 to tab 2 goes from 45 to 765 in 300 ms.
     */
    private void moveIndicator(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) return;

        int start = tabWidth * fromIndex + indicatorOffset;
        int end = tabWidth * toIndex + indicatorOffset;
        if (indicatorLine != null) {
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(indicatorLine, "x", start, end);
            moveAnim.setDuration(300);
            moveAnim.start();
        }
    }

    /**
     * The request id is registered with addTask, and a loading message is shown until the
     * handler's 8451 message dismisses it.
     */
    private void loadDetail(String qsId) {
        requestId = qsRepository.queryQsDetail(getHandler(), qsId);
        addTask(requestId);

        showLoadingRes(R.string.kaihu_get_qs_detail_ing);
    }

    /**
     * The comment fragment gets setBaseActivity and returns early, while the other tabs get
     * setHostActivity.
     */
    private Fragment createTabFragment(int tabIndex) {
        BaseFragment fragment = null;
        switch (tabIndex) {
            case 0:
                fragment = new KaihuGuideFragment();
                break;
            case 1:
                QsCommentFragment comments = new QsCommentFragment();
                comments.setBaseActivity(this);
                return comments;
            case 2:
                fragment = new ActiDetailFragment();
                break;
        }
        fragment.setHostActivity(this);
        return fragment;
    }

    /**
     * In one transaction, every existing tab fragment is hidden, then the chosen one is shown, or
     * created and added under its tab name. Fragments that already exist are therefore reused, not
     * recreated.
     */
    private void switchTab(int tabIndex) {
        final String fragTag = tabNames[tabIndex];
        if (TextUtils.isEmpty(fragTag) || isDestroyed() || isFinishing()) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        int size = tabNames.length;
        for (int i = 0; i < size; i++) {
            String tag = tabNames[i];
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                ft.hide(fragment);
            }
        }

        Fragment fragment = fm.findFragmentByTag(fragTag);
        if (fragment != null) {
            ft.show(fragment);
        } else {
            fragment = createTabFragment(tabIndex);
            ft.add(R.id.content, fragment, fragTag);
        }

        // commitAllowingStateLoss lets the commit go through after the state is saved; any
        // exception it throws closes the activity.
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onReload() {
        super.onReload();
        // A reload repeats the detail request with the same qsId extra.
        loadDetail(getStringParam("qsId"));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        KaiHuLogger.debug("QsDetailActi", "onCheckedChanged " + checkedId);

        if (isDestroyed()) return;

        // prev keeps the old index so the indicator animates from it. An unknown id leaves
        // selectedIndex unchanged, and the current tab is switched to again.
        int prev = selectedIndex;
        if (checkedId == R.id.actiDetail) {
            selectedIndex = 2;
            moveIndicator(prev, selectedIndex);
        } else if (checkedId == R.id.kaihuGuide) {
            selectedIndex = 0;
            moveIndicator(prev, selectedIndex);
        } else if (checkedId == R.id.userComment) {
            selectedIndex = 1;
            moveIndicator(prev, selectedIndex);
        }
        switchTab(selectedIndex);
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.kaihuBtn) {
            CommonUtil.openQsPhone(this, qsInfo,  "");
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Cached client info is cleared every time the page resumes.
        ClientInfoCache.clearClientInfo(this);
    }

    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);
        setContentView(R.layout.kaihu_page_qs_detail);
        // qsRepository must be obtained before loadDetail, which calls it.
        qsRepository = NetworkManager.getInstance(this);

        String qsId = getStringParam("qsId");
        CommonUtil.resetSession(this);
        loadDetail(qsId);
    }

}
