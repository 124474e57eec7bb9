/*
 * Handles links tapped in a WebContainer shown by QsDetailActi. A tel: link is URL-decoded and
 * stripped of dashes and plus signs, then stored in the activity's qsId and dialed. Any other
 * non-empty link opens in BrowserActivity.
 */
package com.evtanix.plat.kaihu.activity;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.view.WebContainer;

import java.net.URLDecoder;

class LinkClickHandler implements WebContainer.OnClickLinkListener {
        final QsDetailActi activity;

        LinkClickHandler(QsDetailActi acti) {
            this.activity = acti;
        }

        @Override
        // 解析超链接
        public boolean onClickLink(WebContainer view, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("tel:")) {
                    String encodeUrl;
                    try {
                        // If a malformed percent escape makes decode throw
                        // IllegalArgumentException, the raw url is used instead.
                        encodeUrl = URLDecoder.decode(url);
                    } catch (IllegalArgumentException e) {
                        encodeUrl = url;
                    }
                    this.activity.qsId = encodeUrl.substring("tel:".length());
                    QsDetailActi qsDetailActi = this.activity;
                    // For example, "tel:+86-10-1234" leaves qsId as "86101234".
                    qsDetailActi.qsId = qsDetailActi.qsId.replace("-", "").replace("+", "");
                    Logger2.log("QsDetailActi", "phone=" + this.activity.qsId);
                    if (!TextUtils.isEmpty(this.activity.qsId)) {
                        AppUtils.dial(this.activity.that, this.activity.qsId);
                    }
                    // The tel: link counts as handled even when no digits remain and nothing is
                    // dialed.
                    return true;
                }
                this.activity.goTo(BrowserActivity.createIntent(this.activity.that, "",
                        url));
                return true;
            }
            // A null or empty url is reported as not handled.
            return false;
        }
    }
