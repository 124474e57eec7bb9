/*
 * Builds the account-opening activity for a test page with Robolectric and drives its plugins and
 * WebViewClient directly. It covers certificate key creation, import and signing, phone and
 * cross-host links, and quoting of callback data. Plugin results come back as JavaScript evaluated
 * in the web view, with the data as the third single-quoted argument after '0','0', and
 * lastCallbackArg pulls that data out. Each test builds a fresh activity from the same intent.
 */
package cn.com.ralvilix.chinastockopenaccount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.webkit.WebViewClient;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import cn.com.ralvilix.chinastockopenaccount.plugin.certificate.CertificatePlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.ths.ThsPlugin;

@RunWith(RobolectricTestRunner.class)
public class RalvilixOpenAccountActivityTest {

    /**
     * Idles the main looper so a result posted there has reached the web view. It then returns the
     * text between the prefix ('0','0',' and the final ');}; 10 is the length of that prefix.
     */
    private static String lastCallbackArg(RalvilixOpenAccountActivity activity, String callback) {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains(callback + "('0','0','"));
        return js.substring(js.indexOf("('0','0','") + 10, js.lastIndexOf("');}"));
    }

    @Test
    public void createKeyThenSignGivesPkcs7ThatVerifiesWithTheCreatedKey() throws Exception {
        RalvilixOpenAccountActivity activity = Robolectric.buildActivity(RalvilixOpenAccountActivity.class,
                RalvilixOpenAccountActivity.getIntent(RuntimeEnvironment.getApplication(), "https://h5.test/kh", true, null))
                .setup().get();
        CertificatePlugin plugin = (CertificatePlugin) activity.plugins.get("uexCertificate");

        // createKey answers with a Base64 PKCS#10 request, whose verified self-signature shows
        // that the returned public key belongs to the new pair.
        plugin.createKey("u1");
        String csrB64 = lastCallbackArg(activity, "uexCertificatecbCreateKey");
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(csrB64, Base64.DEFAULT));
        assertTrue(csr.verify());
        PublicKey userKey = csr.getPublicKey();

        // the CA side: issue a certificate for the requested key
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair ca = gen.generateKeyPair();
        // A throwaway CA issues a certificate for that key, valid from a minute ago for one day.
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        certGen.setSerialNumber(BigInteger.valueOf(7));
        certGen.setIssuerDN(new X500Principal("CN=test ca"));
        certGen.setSubjectDN(new X500Principal("CN=u1"));
        certGen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        certGen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        certGen.setPublicKey(userKey);
        certGen.setSignatureAlgorithm("SHA1WithRSA");
        X509Certificate cert = certGen.generate(ca.getPrivate());

        // initZD imports the certificate as Base64 DER without line breaks and answers the string
        // true on success.
        plugin.initZD("u1", Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP));
        assertEquals("true", lastCallbackArg(activity, "uexCertificatecbInitZD"));

        // sign answers an attached PKCS#7 in Base64. Its content must be the signed text, and the
        // signer info's encrypted digest is verified directly over that text with the key from the
        // request.
        plugin.sign("u1", "agree");
        byte[] pkcs7 = Base64.decode(lastCallbackArg(activity, "uexCertificatecbSign"), Base64.DEFAULT);
        SignedData signedData = SignedData.getInstance(
                ContentInfo.getInstance(ASN1Primitive.fromByteArray(pkcs7)).getContent());
        byte[] content = ASN1OctetString.getInstance(signedData.getEncapContentInfo().getContent()).getOctets();
        assertArrayEquals("agree".getBytes(), content);
        SignerInfo signer = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(userKey);
        verifier.update(content);
        assertTrue(verifier.verify(signer.getEncryptedDigest().getOctets()));
        assertNotNull(activity.webView);
    }

    @Test
    public void phoneLinkWithoutDialerKeepsThePageOpen() {
        RalvilixOpenAccountActivity activity = Robolectric.buildActivity(RalvilixOpenAccountActivity.class,
                RalvilixOpenAccountActivity.getIntent(RuntimeEnvironment.getApplication(), "https://h5.test/kh", true, null))
                .setup().get();
        // checkActivities(true) makes starting an activity that nothing resolves throw, as on a
        // device without a dialer. The tel: link must still be consumed, and the activity must not
        // finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "tel:95555"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linkToAnotherHostOpensInAnotherAppAndSameHostStaysInThePage() {
        RalvilixOpenAccountActivity activity = Robolectric.buildActivity(RalvilixOpenAccountActivity.class,
                RalvilixOpenAccountActivity.getIntent(RuntimeEnvironment.getApplication(), "https://h5.test/kh", true, null))
                .setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A link on the page's own host loads in the web view (false). A link on another host is
        // consumed (true) and started as an intent whose data is that address.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://h5.test/kh/step2.html"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://other.test/terms.html"));
        assertEquals("https://other.test/terms.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void callbackDataWithAQuoteStaysInsideTheScriptString() {
        RalvilixOpenAccountActivity activity = Robolectric.buildActivity(RalvilixOpenAccountActivity.class,
                RalvilixOpenAccountActivity.getIntent(RuntimeEnvironment.getApplication(), "https://h5.test/kh", true, null))
                .setup().get();
        // callBackPluginJs must escape the apostrophe so the data stays inside its single-quoted
        // argument.
        activity.plugins.get("uexBack").callBackPluginJs("uexBackcbBackKeyPress", "O'Neil");
        assertEquals("O\\'Neil", lastCallbackArg(activity, "uexBackcbBackKeyPress"));
    }

    @Test
    public void hostAnswerWithAQuoteStaysInsideTheScriptString() throws Exception {
        final JSONObject answer = new JSONObject("{\"name\":\"O'Neil\"}");
        // The host answer passed in the intent answers every call with a JSON object whose value
        // contains an apostrophe.
        RalvilixOpenAccountActivity activity = Robolectric.buildActivity(RalvilixOpenAccountActivity.class,
                RalvilixOpenAccountActivity.getIntent(RuntimeEnvironment.getApplication(), "https://h5.test/kh", true,
                        (json, cb) -> cb.onResponse(answer)))
                .setup().get();
        ((ThsPlugin) activity.plugins.get("uexThs")).call("{}");
        // The JSON answer is passed on as its text, with the apostrophe escaped.
        assertEquals("{\"name\":\"O\\'Neil\"}", lastCallbackArg(activity, "uexThscbCall"));
    }
}
