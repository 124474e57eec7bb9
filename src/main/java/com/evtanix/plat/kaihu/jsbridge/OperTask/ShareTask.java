/*
 * Carries out share requests from a web page. reqApp reads the inherited action and the request's
 * "param" object. It then either picks one channel (Weibo, two WeChat modes, QQ, QZone, QR code,
 * SMS) or, for "share", opens a picker dialog. Each channel helper starts the share and logs a
 * click event, and rspShareWeb turns the resulting error number into a toast plus a JSON reply to
 * the page. Callback channels reply when their callback fires, while QR code and SMS reply success
 * right after starting.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.Share;
import com.evtanix.plat.kaihu.share.QqShare;
import com.evtanix.plat.kaihu.share.QrCodeShare;
import com.evtanix.plat.kaihu.share.ShareCallback;
import com.evtanix.plat.kaihu.share.WeiboShare;
import com.evtanix.plat.kaihu.share.SmsShare;
import com.evtanix.plat.kaihu.share.WechatShare;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTask extends WebOperTask {
    private static final String TAG = "ShareTask";

    /**
     * The page's reply comes from the callback's error number, not from this call returning; the
     * click event is logged as soon as the share has been started.
     */
    private void doQQShare(String wbContent, String shareUrl) {
        QqShare.shareToQq(mActi, wbContent, shareUrl, new ShareCallback() {
            @Override
            public void onResult(int errorNo) {
                rspShareWeb(errorNo);
            }
        });
        StatsReporter.logEvent(mActi, "g_click_btn_share_QQ");
    }

    private void doQZoneShare(String wbContent, String shareUrl) {
        QqShare.shareToQzone(mActi, wbContent, shareUrl, new ShareCallback() {
            @Override
            public void onResult(int errorNo) {
                rspShareWeb(errorNo);
            }
        });
        StatsReporter.logEvent(mActi, "g_click_btn_share_QQzone");
    }

    /**
     * Replies success (0) as soon as share() returns, without waiting for any result from the QR
     * code path.
     */
    private void doQrCodeShare(String shareUrl) {
        QrCodeShare qrCodeShare = new QrCodeShare(mActi);
        qrCodeShare.share(shareUrl);
        rspShareWeb(0);
        StatsReporter.logEvent(mActi, "g_click_btn_share_scan");
    }

    private void doSinaShare(String wbContent, String shareUrl) {
        // Weibo receives a single text built from content and url joined by one space, e.g.
        // content "abc" and url "u" give "abc u"; the title comes from resources.
        WeiboShare.share(mActi, wbContent + " " + shareUrl, getString(R.string.kh_share_title), new ShareCallback() {
            @Override
            public void onResult(int errorNo) {
                rspShareWeb(errorNo);
            }
        });
        StatsReporter.logEvent(mActi, "g_click_btn_share_sina");
    }

    /**
     * As with the QR path, success is reported as soon as sendSms returns; the message body is
     * content and url joined by one space.
     */
    private void doSmsShare(String wbContent, String shareUrl) {
        SmsShare smsShare = new SmsShare(mActi);
        smsShare.sendSms(wbContent + " " + shareUrl);
        rspShareWeb(0);
        StatsReporter.logEvent(mActi, "g_click_btn_share_message");
    }

    /**
     * Differs from doWxpyqShare only in passing 1 instead of 2 as the second argument and in the
     * event name it logs.
     */
    private void doWxpyShare(String title, String wxContent, String shareUrl) {
        WechatShare.share(mActi, 1, wxContent, title, null, shareUrl, new ShareCallback() {
            @Override
            public void onResult(int errorNo) {
                rspShareWeb(errorNo);
            }
        });
        StatsReporter.logEvent(mActi, "g_click_btn_share_friend");
    }

    private void doWxpyqShare(String title, String wxContent, String shareUrl) {
        WechatShare.share(mActi, 2, wxContent, title, null, shareUrl, new ShareCallback() {
            @Override
            public void onResult(int errorNo) {
                rspShareWeb(errorNo);
            }
        });
        StatsReporter.logEvent(mActi, "g_click_btn_share_moment");
    }

    /**
     * Maps the error number to a message: 0 gives the success text, -2 the no-matching-app text,
     * and any other value the generic failure text. The same text is both toasted and sent back as
     * {errorNo, errorInfo}; if building the JSON throws, the trace is only printed and the page
     * gets no reply.
     */
    private void rspShareWeb(int errorNo) {
        try {
            String errorInfo;
            if (errorNo == 0) {
                errorInfo = getString(R.string.kh_share_succesful);
            } else if (-2 == errorNo) {
                errorInfo = getString(R.string.kh_share_error_no_match_app);
            } else {
                errorInfo = getString(R.string.kh_share_error_normal);
            }

            toast(errorInfo);

            JSONObject data = new JSONObject();
            data.put("errorNo", errorNo);
            data.put("errorInfo", errorInfo);

            rspWeb(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reqApp() throws JSONException {
        // param may be absent, in which case each branch keeps its empty-string defaults;
        // optString also yields an empty string for a missing key, so the helpers never get null
        // from here.
        JSONObject param = jsonObj.optJSONObject("param");

        // Actions are matched exactly and case-sensitively, so for example "QQShare" matches
        // nothing (only "QQshare" does) and the request is silently ignored with no reply.
        if ("SinaShare".equals(action)){
            String wbContent = "";
            String shareUrl = "";
            if (param != null) {
                shareUrl = param.optString("url");
                wbContent = param.optString("content");
            }
            doSinaShare(wbContent, shareUrl);
        } else if ("WxPyShare".equals(action)){
            String title = "";
            String wxContent = "";
            String shareUrl = "";
            if (param != null) {
                title = param.optString("title");
                shareUrl = param.optString("url");
                wxContent = param.optString("content");
            }
            doWxpyShare(title, wxContent, shareUrl);
        } else if ("WxPyqShare".equals(action)){
            String title = "";
            String wxContent = "";
            String shareUrl = "";
            if (param != null) {
                title = param.optString("title");
                shareUrl = param.optString("url");
                wxContent = param.optString("content");
            }
            doWxpyqShare(title, wxContent, shareUrl);
        } else if ("QQshare".equals(action)){
            String wbContent = "";
            String shareUrl = "";
            if (param != null) {
                shareUrl = param.optString("url");
                wbContent = param.optString("content");
            }
            doQQShare(wbContent, shareUrl);
        } else if ("QZoneShare".equals(action)){
            String wbContent = "";
            String shareUrl = "";
            if (param != null) {
                shareUrl = param.optString("url");
                wbContent = param.optString("content");
            }
            doQZoneShare(wbContent, shareUrl);
        } else if ("QRCodeShare".equals(action)){
            String shareUrl = "";
            if (param != null) {
                shareUrl = param.optString("url");
            }
            doQrCodeShare(shareUrl);
        } else if ("SMSshare".equals(action)){
            String wbContent = "";
            String shareUrl = "";
            if (param != null) {
                shareUrl = param.optString("url");
                wbContent = param.optString("content");
            }
            doSmsShare(wbContent, shareUrl);
        } else if ("share".equals(action)){
            showShareDialog(mActi, param);
        }
    }

    /**
     * Builds the picker from a layout with three buttons: both WeChat modes and Weibo. All three
     * share one ClickPopWindow bound to this dialog. The request param is stored as each button's
     * tag so the listener can read it back on click.
     */
    protected void showShareDialog(Context context, JSONObject param) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View ll = inflater.inflate(R.layout.kaihu_share_dialog, null);
        View tv_wxpyq = (View) ll.findViewById(R.id.tv_wxpyq);
        View tv_wxpy = (View) ll.findViewById(R.id.tv_wxpy);
        View tv_sina = (View) ll.findViewById(R.id.tv_sina);
        // The Weibo row is made visible only when sharing is not limited; otherwise it keeps the
        // visibility the layout gives it.
        if (!ActivityHelper.isLimitedShare()) {
            ll.findViewById(R.id.ll_share_weibo).setVisibility(View.VISIBLE);
        }

        ConfirmDialog dialog = new ConfirmDialog(context, true);
        dialog.setScrollContent(ll);
        dialog.setTitleRes(R.string.kh_share_title);
        dialog.setNegativeButton(R.string.kh_cancel, null);
        dialog.show();

        ClickPopWindow clickPopWindow = new ClickPopWindow(dialog);
        tv_wxpyq.setOnClickListener(clickPopWindow);
        tv_wxpy.setOnClickListener(clickPopWindow);
        tv_sina.setOnClickListener(clickPopWindow);

        tv_wxpyq.setTag(param);
        tv_wxpy.setTag(param);
        tv_sina.setTag(param);
    }

    /**
     * Click handler shared by the three dialog buttons: it closes the dialog first, then works out
     * the title, texts and url, and routes by view id.
     */
    class ClickPopWindow implements View.OnClickListener {
        ConfirmDialog mDialog;

        ClickPopWindow(ConfirmDialog dialog) {
            this.mDialog = dialog;
        }

        /**
         * mDialog is cleared after dismissing, so a later click finds null and does not dismiss
         * again.
         */
        private void dismissDialog() {
            Dialog dialog = mDialog;
            if (dialog != null) {
                dialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        public void onClick(View v) {
            dismissDialog();

            int id = v.getId();
            JSONObject param = (JSONObject) v.getTag();
            // Defaults come from string resources, and wbContent starts out equal to the WeChat
            // text.
            String title = getString(R.string.kh_share_title);
            String wxContent = getString(R.string.kh_share_wx_content);
            String wbContent = wxContent;
            String shareUrl = getString(R.string.kh_share_url);

            // A non-null param replaces all four values, so a key missing from param yields an
            // empty string instead of the resource default. Without param, the activity intent's
            // "share" extra supplies the two texts and the url, but the title stays the resource
            // default.
            if (param != null) {
                wxContent = param.optString("wxContent");
                wbContent = param.optString("wbContent");
                shareUrl = param.optString("shareUrl");
                title = param.optString("title");
            } else {
                Share share = mActi.getIntent().getParcelableExtra("share");
                if (share != null) {
                    wxContent = share.getWxContent();
                    wbContent = share.getWbContent();
                    shareUrl = share.getShareUrl();
                }
            }

            // Any other id falls through with no share and no reply to the page.
            if (id == R.id.tv_wxpy){
                doWxpyShare(title, wxContent, shareUrl);
            } else if (id == R.id.tv_wxpyq){
                doWxpyqShare(title, wxContent, shareUrl);
            } else if (id == R.id.tv_sina) {
                doSinaShare(wbContent, shareUrl);
            }
        }
    }
}
