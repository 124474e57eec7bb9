/*
 * Shows the registration web page in the shared browser screen and converts in-page action=sms
 * links into a text message, then closes. The parsing matches ForgetPwdActi: it breaks the URL
 * into pieces with ActivityHelper.split and "^", and takes the text after "receiver" and "content"
 * plus one separator character. It sends only when both values and the container are present. The
 * right title-bar item opens the help URL with an empty title.
 */
package com.evtanix.plat.kaihu.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.view.WebContainer;

public class RegisterActi extends BrowserActivity {

    public static Intent getIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, RegisterActi.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public void onPageFinished(WebContainer content, String url) {
        // empty body
    }

    @Override
    public boolean onClickLink(WebContainer content, String url) {
        // Returns false only for links without action=sms; any link that has it returns true,
        // whether or not the SMS was sent.
        if (TextUtils.isEmpty(url) || !url.contains("action=sms")) {
            return false;
        }
        if (url.contains("action=sms")) {
            String[] parts = ActivityHelper.split(url, "^");
            String phoneNumber = null;
            String content_str = null;
            for (String part : parts) {
                if (part.startsWith("receiver")) {
                    phoneNumber = part.substring(9);
                } else if (part.startsWith("content")) {
                    content_str = part.substring(8);
                }
            }
            // finish runs only after an SMS is sent, so a link missing either value leaves the
            // page open.
            if (phoneNumber != null && content_str != null && content != null) {
                ActivityHelper.sendSms(that, phoneNumber, content_str);
                finish();
            }
        }
        return true;
    }

    @Override
    protected void clickRightLayout() {
        goTo(BrowserActivity.createIntent(that, "", getString(R.string.help_url)));
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setRightTvText(R.string.help);
        setRightTvTextColor(R.color.title_right_text_blue);
    }
}
