/*
 * Builds the contract detail page for one agreement, with KaihuServer started and pointed to. It
 * then waits until the page's web view has loaded HTML data that contains the expected agreement
 * sentence.
 */
package com.evtanix.plat.kaihu.activity;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contract detail: the page given a broker's agreement shows that agreement's text. */
@RunWith(RobolectricTestRunner.class)
public class EconDetailActiTest {

    @Test
    public void showsTheAgreementsText() throws Exception {
        KaihuServer.startAndPoint();
        EContract contract = new EContract();
        contract.initizlize(new JSONObject().put("econtract_no", "khxy339").put("econtract_name", "开户协议"));
        EconDetailActi acti = Robolectric.buildActivity(EconDetailActi.class,
                EconDetailActi.createIntent(RuntimeEnvironment.getApplication(), contract, null)).setup().get();
        WebView web = BrowserActivityTest.findWebView(acti.findViewById(R.id.webView));
        // waitFor polls up to 100 rounds of main-looper idling and 50 ms sleeps, about 5 s. The
        // null check keeps the test from reading data before any loadDataWithBaseURL call has
        // happened.
        PhoneVerificationActiTest.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本人自愿在示例证券开立证券账户"));
    }
}
