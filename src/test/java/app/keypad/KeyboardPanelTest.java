/*
 * Drives the security keyboard through the page bridge. A fresh SM2 key pair is made with
 * BouncyCastle, its public key is set on the keyboard plugin, and digits are clicked on the popup
 * keypad. The ciphertext returned through the page callback is then decrypted with the private key
 * to recover the typed text. A second test checks the background colour a switch key gets when it
 * is set up as a key.
 */
package app.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.crypto.ByteUtils;
import app.keyboard.KeyButton;
import app.keyboard.KeyLabels;
import app.keyboard.KeyPopupWindow;
import app.keyboard.KeyboardView2;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.plugin.keyboard.KeyboardPlugin;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelTest {

    @Test
    public void pinTypedOnTheBridgeKeypadDecryptsWithBouncyCastleSm2() throws Exception {
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        // A 255-bit random number plus one is never zero and stays below the curve order, so it is
        // a valid private scalar.
        BigInteger d = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
        // The public key is d times the base point, uncompressed and passed as hex.
        String publicKey = ByteUtils.bytesToHex(sm2.getG().multiply(d).normalize().getEncoded(false));

        RalvilixOpenAccountActivity activity = Robolectric.buildActivity(RalvilixOpenAccountActivity.class,
                RalvilixOpenAccountActivity.getIntent(RuntimeEnvironment.getApplication(), "https://h5.test/kh", true, null))
                .setup().get();
        KeyboardPlugin plugin = (KeyboardPlugin) activity.plugins.get("uexSecurityKeyboard");
        plugin.setEccKey("pin", publicKey);
        plugin.open("pin");
        // Idling runs what open posted to the main thread, so the keypad is in place before its
        // keys are searched.
        shadowOf(Looper.getMainLooper()).idle();

        View keys = KeyPopupWindow.getInstance().getContentView();
        // Seven keys are clicked but the asserted text is the first six digits, so the seventh
        // click must leave the text unchanged.
        for (char digit : "1357908".toCharArray()) {
            findKey(keys, String.valueOf(digit)).performClick();
        }
        plugin.getContent("pin");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("uexSecurityKeyboardcbGetContent('0','0','"));
        // The ciphertext is the third, URL-encoded argument of the callback script; 10 is the
        // length of the prefix ('0','0',' that precedes it.
        String hex = URLDecoder.decode(js.substring(js.indexOf("('0','0','") + 10, js.lastIndexOf("');}")), "UTF-8");

        SM2Engine engine = new SM2Engine();
        // Decryption uses the same curve, base point, order and cofactor, with the private scalar
        // d.
        engine.init(false, new ECPrivateKeyParameters(d,
                new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN(), sm2.getH())));
        byte[] cipher = ByteUtils.hexToBytes(hex);
        assertEquals("135790", new String(engine.processBlock(cipher, 0, cipher.length), "UTF-8"));
        plugin.clearText("pin");
        plugin.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchKeySetUpAsAKeyGetsTheFlatKeyColour() {
        KeyButton key = new KeyButton(RuntimeEnvironment.getApplication());
        // Sets up switchKeys[2] as an ordinary key with 80 by 80 layout params.
        key.setupKey(KeyLabels.switchKeys[2], new LinearLayout.LayoutParams(80, 80));
        assertTrue(key.getBackground() instanceof ColorDrawable);
        assertEquals(Color.parseColor(KeyboardView2.keyColor), ((ColorDrawable) key.getBackground()).getColor());
    }

    /**
     * Searches depth-first for a shown KeyButton with the label and skips hidden ones with the
     * same text; it returns null when none is found.
     */
    private static KeyButton findKey(View view, String label) {
        if (view instanceof KeyButton && label.equals(((KeyButton) view).getText().toString())
                && view.isShown()) {
            return (KeyButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyButton found = findKey(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
