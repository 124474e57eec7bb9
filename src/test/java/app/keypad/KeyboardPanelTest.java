package app.keypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import app.crypto.ByteUtils;
import app.crypto.digest.DigestCore;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelTest {

    @Test
    public void typedPinComesBackSm2EncryptedUnderStoredKey() throws Exception {
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        BigInteger d = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
        ECPoint q = sm2.getG().multiply(d).normalize();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardPanel panel = KeyboardPanel.getInstance();
        panel.show(activity.getWindow().getDecorView(), activity, panel, new KeyboardPanel.KeyboardCallback() {
            public void onInput(String input, String textId) { }
            public void onDelete(String input, String textId) { }
            public void onConfirm(String input, String textId) { }
            public void onDismiss() { }
        }, "pin", new KeyOptions());
        panel.saveEncryptedValue(ByteUtils.bytesToHex(q.getEncoded(false)), "pin");

        // The key grid hands each digit to the panel as KeyButton does (KeyboardView2.onKeyInput).
        for (String digit : new String[]{"1", "3", "5", "7", "9", "0", "8"}) {
            panel.onKeyInput(digit);
        }

        String hex = panel.decryptValue("pin");
        byte[] all = ByteUtils.hexToBytes(hex);
        byte[] c1 = Arrays.copyOfRange(all, 0, 65);
        byte[] c2 = Arrays.copyOfRange(all, 65, all.length - 32);
        byte[] c3 = Arrays.copyOfRange(all, all.length - 32, all.length);
        ECPoint shared = sm2.getCurve().decodePoint(c1).multiply(d).normalize();
        byte[] x2 = ByteUtils.bigIntegerToBytes(shared.getAffineXCoord().toBigInteger());
        byte[] y2 = ByteUtils.bigIntegerToBytes(shared.getAffineYCoord().toBigInteger());
        byte[] t = DigestCore.hash(concat(x2, y2, ByteUtils.intToBytes(1)));
        byte[] pin = new byte[c2.length];
        for (int i = 0; i < pin.length; i++) {
            pin[i] = (byte) (c2[i] ^ t[i]);
        }
        assertEquals("135790", new String(pin, "UTF-8"));
        assertArrayEquals(DigestCore.hash(concat(x2, pin, y2)), c3);
        panel.dismissPopup();
    }

    private static byte[] concat(byte[]... parts) {
        int len = 0;
        for (byte[] p : parts) len += p.length;
        byte[] out = new byte[len];
        int off = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, off, p.length);
            off += p.length;
        }
        return out;
    }
}
