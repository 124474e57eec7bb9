package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The certificate task (nothing in this version dispatches it): the page gets a certificate
 * request, a flag 1 for a certificate it cannot install, and a flag 2 when it asks for a signature
 * before any certificate is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CertWebTaskTest {

    private static JSONObject ask(Activity acti, final String request) throws Exception {
        WebKhTaskTest.RecordingJs js = new WebKhTaskTest.RecordingJs();
        CertWebTask task = new CertWebTask() {
            {
                jsonObj = new JSONObject(request);
            }
        };
        task.mActi = acti;
        task.mKhJs = js;
        task.reqApp();
        assertEquals("rspWeb", js.callback);
        return new JSONObject(js.data);
    }

    @Test
    public void certificateActionsAnswerThePage() throws Exception {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject csr = ask(acti, "{action:'createPKCS10',reqId:'c1',param:{userId:'u7'}}");
        assertEquals("c1", csr.getString("rspId"));
        assertTrue(csr.toString(), csr.getJSONObject("param").getString("pkcs10").length() > 100);
        assertEquals(1, ask(acti, "{action:'certInstall',param:{userId:'u7',p7cert:'bm90IGEgY2VydA=='}}")
                .getJSONObject("param").getInt("flag"));
        assertEquals(2, ask(acti, "{action:'signCert',param:{userId:'u7',md5:'abc'}}")
                .getJSONObject("param").getInt("flag"));
    }
}
