/*
 * Checks the ID-card upload page against the local KaihuServer. The upload test waits for the
 * server's hint and drives the page's upload listener for each side in turn. Before the next side
 * it waits until the server records that side's ext_info, and at the end it counts Sendpic in the
 * request log. The agreement test stores broker 59, waits for both agreement titles and taps each
 * at its character offset, checking the ConfirmDialog text each tap brings up. tap, waitForDialog
 * and picture are shared helpers, and polling reuses PhoneVerificationActiTest.waitFor.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.UploadPicLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * ID-card step: the hint is the server's ID-card tip; the front (6A) and back (6B) pictures are both
 * sent to the server and stored; the agreement line names the certificate agreement and the broker's
 * contract once each, and a tap on each shows its own text.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadImgActivityTest {

    @Test
    public void bothSidesAreUploaded() throws Exception {
        final KaihuServer server = KaihuServer.startAndPoint();
        UploadImgActivity acti = Robolectric.buildActivity(UploadImgActivity.class).setup().get();
        TextView hint = (TextView) acti.findViewById(R.id.upload_idcard_hint_tv);
        // The hint comes from the server, so the uploads start only after the page has loaded it.
        PhoneVerificationActiTest.waitFor(() -> hint.getText().toString().startsWith("请上传本人有效期内"));
        UploadPicLayout.UploadListener upload = acti.createUploadListener();

        upload.upload(100, picture(acti, "posi.jpg"), "6A", new JSONObject());
        // Waiting for 6A before sending 6B means the server's last ext_info cannot already be the
        // second side while the first is checked.
        PhoneVerificationActiTest.waitFor(() -> "6A".equals(server.getField("ext_info")));
        upload.upload(101, picture(acti, "nega.jpg"), "6B", new JSONObject());
        PhoneVerificationActiTest.waitFor(() -> "6B".equals(server.getField("ext_info")));

        // Exactly two Sendpic requests, one per side; a repeated upload would raise the count and
        // fail here.
        assertEquals(2, Collections.frequency(server.getRequests(), "Sendpic"));
    }

    @Test
    public void agreementLineNamesEachAgreementOnce() throws Exception {
        KaihuServer.startAndPoint();
        Qs qs = new Qs();
        qs.initizlizeLite(new JSONObject().put("broker_id", "59"));
        DeviceUtil.getInstance().saveQs(RuntimeEnvironment.getApplication(), qs);
        try {
            UploadImgActivity acti = Robolectric.buildActivity(UploadImgActivity.class).setup().get();
            TextView line = acti.findViewById(R.id.zhengshuTv);
            // The line is longer than the first title only once the second title has been added,
            // so this waits for the full list.
            PhoneVerificationActiTest.waitFor(() -> line.getText().length() > "《数字证书协议》".length());
            assertEquals("《数字证书协议》《开户协议》", line.getText().toString());
            // Each link shows the broker's text of its own agreement, the first again after the second.
            tap(line, 0);
            waitForDialog("样本证券数字证书协议");
            // An offset equal to the first title's length is the first character of the second
            // title.
            tap(line, "《数字证书协议》".length());
            waitForDialog("样本证券开户协议");
            // Tapping the first link again checks that it shows its own text and not the text of
            // the link opened last.
            tap(line, 0);
            waitForDialog("样本证券数字证书协议");
        } finally {
            QsManager.clearQs(RuntimeEnvironment.getApplication());
        }
    }

    private static void tap(TextView line, int offset) {
        // Horizontal position of the character at the offset plus the left padding, moved one
        // pixel right so the point falls inside that character; with no padding, offset 0 gives x
        // = 1.
        float x = line.getTotalPaddingLeft() + line.getLayout().getPrimaryHorizontal(offset) + 1;
        // Half of the first line's bottom, below the top padding, puts the tap in the middle of
        // the single line.
        float y = line.getTotalPaddingTop() + line.getLayout().getLineBottom(0) / 2f;
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event 50 ms after the down, at the same point, completes the tap on the span under
        // it.
        line.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void waitForDialog(String start) throws Exception {
        // Passes only when the latest dialog is a ConfirmDialog whose content text starts with the
        // given words.
        PhoneVerificationActiTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().startsWith(start));
    }

    private static String picture(UploadImgActivity acti, String name) throws Exception {
        // Writes a four-byte file into the page's cache directory and returns its path as the
        // picture to upload.
        File f = new File(acti.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return f.getPath();
    }
}
