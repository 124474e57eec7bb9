/*
 * Hosts the account-opening web page on top of BrowserActivity and exposes two JavaScript bridge
 * classes to it. On each start where the stored flag is still false, it shows a consent dialog
 * that cannot be dismissed. Back presses either go through the StrategyMgr exit check or need a
 * second press within two seconds. When QsUtil.isQs11 holds, the time from setupWebView until page
 * progress first reaches 90 is measured and logged in onDestroy. Every finish() call made in this
 * class runs through the override that tells the SDK bridge to clear its record first.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.jsbridge.KaiHuJsBridgeMgr;
import com.evtanix.plat.kaihu.jsbridge.KaihuOperJs;
import com.evtanix.plat.kaihu.jsbridge.ThsKaihuJs;
import com.evtanix.plat.kaihu.sdkbridge.KaiHuBridgeMgr;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.support.QsUtil;
import com.evtanix.plat.kaihu.support.StrategyMgr;
import com.evtanix.plat.kaihu.util.StatusBarUtil;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.WebContainer;

import java.util.HashMap;
import java.util.Map;

/*
 * 开户界面
 */
public class H5KaihuBrowserActi extends BrowserActivity implements WebContainer.ProgressListener {

    /**
     * Time of the last back press that only showed the exit toast; starting at 0 makes the first
     * press always just warn.
     */
    private long lastBackPressTime = 0;

    /**
     * Set only when QsUtil.isQs11 is true; 0 means timing is off, so onProgressChanged and
     * onDestroy skip their timing work.
     */
    private Long firstLoadStartTime = 0L;
    /**
     * Stays 0 until progress first reaches 90; a nonzero value is what onDestroy reports as succ :
     * true.
     */
    private Long firstLoadEndTime = 0L;

    /**
     * Builds the dialog body from the resource text and bolds everything from the first "姓名" to
     * the end; the click handler does nothing. If the text lacks "姓名", indexOf gives -1 and
     * setSpan throws, which the caller's catch absorbs.
     */
    private SpannableString createHeguiSpan() {
        String text = getResources().getString(R.string.kaihu_personal_info_hegui);
        int nameStartFlag = text.indexOf("姓名");
        int nameEndFlag = text.length();
        SpannableString spanString = new SpannableString(text);
        ClickableSpan nameClickableSpan = new ClickableSpan() {

            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
            }

            public void onClick(View view) {
            }
        };

        spanString.setSpan(nameClickableSpan, nameStartFlag, nameEndFlag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * The "not agree" button stores false and closes the activity, while "agree" stores true.
     * onInitContent reads that flag, so the dialog stops appearing once the user has agreed.
     */
    private void showHeguiDialog() {
        try {
            final ConfirmDialog dialog = new ConfirmDialog(this, false);
            TextView title = dialog.getTitleView();
            title.setTextColor(getResources().getColor(R.color.black));

            Typeface type = Typeface.defaultFromStyle(Typeface.BOLD);
            title.setTypeface(type);

            dialog.setTitleRes(R.string.kaihu_personal_info_hegui_title);

            TextView msg = dialog.getContentTextView();
            msg.setTextColor(getResources().getColor(R.color.black));
            dialog.setContentText(createHeguiSpan());
            msg.setMovementMethod(LinkMovementMethod.getInstance()); // 设置超链接可以跳转执行事件

            // With both set to false, neither an outside touch nor the back key closes the dialog,
            // so the user must use one of its buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setPositiveTextColor(getResources().getColor(R.color.kaihu_text_red));
            dialog.setNegativeButton(R.string.kaihu_not_agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaihuPrefs.setHasShowPersonalInfoDialog(H5KaihuBrowserActi.this, false);
                    finish();
                }
            });
            dialog.setPositiveButton(R.string.kaihu_agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaihuPrefs.setHasShowPersonalInfoDialog(H5KaihuBrowserActi.this, true);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object[][] getJsInterfaceTable() {
        return new Object[][]{
                {"android", KaihuOperJs.class},
                {"thskaihu", ThsKaihuJs.class}
        };
    }

    /**
     * The page address is passed as the "url" extra.
     */
    public static Intent createIntent(Context con, String url){
        Intent intent = new Intent(con, H5KaihuBrowserActi.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public void onBackAction() {
        if (StrategyMgr.getInstance().hasStrategy(this)) {
            StrategyMgr.getInstance().runStrategyCheck(this, new StrategyMgr.ExitListener() {
                @Override
                public void doExit() {
                    finish();
                }
            });
        } else {
            long cur = System.currentTimeMillis();
            if (cur - lastBackPressTime < 2000) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                lastBackPressTime = cur;
                showToast("再次点击退出开户流程！");
            }
        }
    }

    @Override
    protected void parseIntentArgs() {
        // Used here only for window setup: the screen stays on for the whole flow and the title
        // bar is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitleVisibility(View.GONE);
    }

    @Override
    protected void setupWebView(Bundle savedInstanceState) {
        // The start is taken before super sets up the WebView so the measurement covers its
        // loading; clearing the end time starts a fresh measurement.
        if(QsUtil.isQs11(this)) {
            firstLoadStartTime = System.currentTimeMillis();
            firstLoadEndTime = 0L;
        }
        super.setupWebView(savedInstanceState);
    }

    /**
     * The back, strategy-exit and disagree paths all call this, so the SDK always receives
     * "clean_jy_tab_kh_record" before the activity closes.
     */
    public void finish() {
        KaiHuBridgeMgr.getInstance().doRspKaiHuSdk("clean_jy_tab_kh_record", null);
        super.finish();
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.updateStatusBarColor(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the load never reached 90, the time runs up to destruction with succ false. If it
        // did, a load under 2000 ms becomes 0 and is not logged, while one of 3200 ms logs "time :
        // 3200ms, succ : true".
        if (firstLoadStartTime > 0L) {
            long time = 0;
            String qsId = QsMgr.getQsId(this);
            if (qsId == null) {
                qsId = "null";
            }
            boolean succ = (firstLoadEndTime != 0L);
            if (firstLoadEndTime == 0L) {
                time = System.currentTimeMillis() - firstLoadStartTime;
            } else {
                time = firstLoadEndTime - firstLoadStartTime;
                if (time < 2000) time = 0;
            }
            if (time > 0) {
                NetworkManager.getInstance(this).logEvent("(qsid : " + qsId + ", time : " + time + "ms, succ : " + succ + ")", "first_load_time");
            }
        }
        // Both fields are reset, then the JS bridge manager and any pending strategy are torn
        // down.
        firstLoadStartTime = 0L;
        firstLoadEndTime = 0L;
        KaiHuJsBridgeMgr.getInstance().destroy();
        StrategyMgr.getInstance().cancelStrategy(getBaseContext());
    }

    @Override
    public void onPageFinished(WebContainer view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);
        StrategyMgr.getInstance().setDialogShowing(false);

        ScDataStore.ScData scData = ScDataStore.getScData(this);
        // With a phone access token present, the broker loading view is shown and is hidden from
        // the main thread 5000 ms later whatever the page is doing.
        if(scData != null && !TextUtils.isEmpty(scData.getPhoneAccessToken())){
            showBrokerLoading();
            ThreadUtil.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideBrokerLoading();
                }
            }, 5000);
        }else{
            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("qsid", QsMgr.getQsId(H5KaihuBrowserActi.this));
            if(scData != null) {
                itemMap.put("userid", scData.getUserId());
            }
        }
        // The default of false means a user with no stored flag gets the consent dialog.
        if (!KaihuPrefs.hasShowPersonalInfoDialog(this, false)) {
            showHeguiDialog();
        }
    }

    @Override
    public void onProgressChanged(WebContainer view, int newProgress) {
        // Only the first report at 90 or above is recorded, because the end time is then nonzero;
        // nothing happens unless timing was started.
        if(newProgress >= 90) {
            if (firstLoadStartTime > 0L && firstLoadEndTime == 0L) {
                firstLoadEndTime = System.currentTimeMillis();
            }
        }
    }
}
