/*
 * Composes and posts a Sina Weibo status. getIntent packs the content and url, and bindViews reads
 * them back, shows the characters remaining and fills the edit box. The share button hides the
 * keyboard, shows a wait dialog and posts the edited text plus a space and the url through
 * StatusApi, with ShareRequestListener receiving the outcome. Results go out as the
 * "action_weibo_rsp" broadcast with an errorNo, and back sends -2.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.share.ShareHelper;
import com.evtanix.plat.kaihu.share.WeiboShare;
import com.evtanix.plat.kaihu.util.Logger;

import sdk.weibo.open.legacy.api.StatusApi;

public class SinaWeiboShareActi extends BaseActivity {
    static final String TAG = "SinaWeiboShareActi";
    TextView countView;
    private EditText contentEdit;
    int remainingChars;
    LockableButton shareButton;
    private WeiboShare.AuthInfo shareHelper;
    private StatusApi weiboApi;
    String url = "";
    private String content = "";

    public static Intent getIntent(Context context, String content, String url) {
        Intent intent = new Intent(context, SinaWeiboShareActi.class);
        intent.putExtra("url", url);
        intent.putExtra("content", content);
        return intent;
    }

    private void bindViews() {
        this.countView = (TextView) findViewById(R.id.count_view);
        this.contentEdit = (EditText) findViewById(R.id.content_view);
        this.shareButton = (LockableButton) findViewById(R.id.share_button);
        this.url = getIntent().getStringExtra("url");
        this.content = getIntent().getStringExtra("content");
        this.shareButton.setOnClickListener(this);
        // Both extras must be present, or length() throws. Example: a 23-character url and
        // 50-character content leave 140 − 23 − 50 = 67. This first count uses plain String
        // length, not countCharLength.
        this.remainingChars = 140 - this.url.length();
        this.remainingChars -= this.content.length();
        this.countView.setText(String.valueOf(this.remainingChars));
        this.contentEdit.addTextChangedListener(new ShareTextWatcher(this));
        // The watcher is added first, so setting the initial text already passes through it.
        this.contentEdit.setText(this.content);
    }

    @Override
    public void clickBack() {
        super.clickBack();
        // Back first runs the normal back, then reports -2 to listeners of "action_weibo_rsp".
        sendResultBroadcast(-2);
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setBackType(0);
        setContentView(R.layout.activity_weibo_share);
        setMidText(R.string.make_weibo);
        // The token from the stored Sina auth info authorizes the StatusApi calls.
        this.shareHelper = ShareHelper.getSinaAuthInfo(this.that);
        this.weiboApi = new StatusApi("YOUR_WEIBO_APP_KEY", this.that, this.shareHelper.getToken());
        bindViews();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.share_button) {
            hideSoftInputFromWindow();
            showProgressDialog(getString(R.string.dialog_weibo_waitmsg));
            // The url is appended after a space, outside the edit box, which is why its length is
            // taken off the 140 in bindViews.
            this.weiboApi.update(this.contentEdit.getText() + " " + this.url, null, null, null, new ShareRequestListener(this));
        }
    }

    // Counts multi-byte characters as one and single-byte characters as a half
    final int countCharLength(String str) {
        int wideCount = 0;
        int narrowCount = 0;
        for (int index = 0; index < str.length(); index++) {
            // getBytes uses the platform default charset. Under UTF-8, CJK characters take 3 bytes
            // and count as wide, while ASCII takes 1.
            if (String.valueOf(str.charAt(index)).getBytes().length >= 3) {
                wideCount++;
            } else {
                narrowCount++;
            }
        }
        double d = narrowCount;
        Double.isNaN(d);
        // Narrow characters count as halves, rounded up. Example: "ab你" gives 1 wide and 2 narrow,
        // so 1 + (int)(1.0 + 0.5) = 2. Three narrow characters give (int)(1.5 + 0.5) = 2.
        int length = wideCount + ((int) ((d / 2.0d) + 0.5d));
        Logger.debug(TAG, "多少个汉字:" + length);
        return length;
    }

    final void sendResultBroadcast(int errorNo) {
        Intent intent = new Intent("action_weibo_rsp");
        intent.putExtra("errorNo", errorNo);
        sendBroadcast(intent);
    }
}
