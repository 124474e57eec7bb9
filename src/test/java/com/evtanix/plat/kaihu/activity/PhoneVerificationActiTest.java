package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.support.QsMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Phone step: the broker's service phone shows; a wrong SMS code keeps the user on the step with
 * the server's message, whose 确定 closes it and leaves the code typed; a broker that asks for a
 * picture code shows it, a tap draws a new one, and the SMS goes out with the code drawn; a wrong
 * picture code unlocks the "get code" button and draws a new picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationActiTest {

    @Test
    public void wrongSmsCodeStaysWithTheServersMessage() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        PhoneVerificationActi acti = sendCode(server);
        TextView hotline = acti.findViewById(R.id.tv_phone);
        assertTrue(hotline.isShown());
        assertEquals("95039", hotline.getText().toString());

        String wrong = "0" + server.getSmsCode("13800138000");
        ((EditText) acti.findViewById(R.id.auth_code)).setText(wrong);
        acti.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null
                && "验证码错误".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(wrong, ((EditText) acti.findViewById(R.id.auth_code)).getText().toString());
        assertNull(shadowOf(acti).getNextStartedActivity());
    }

    @Test
    public void pictureCodeShowsForItsBrokerAndATapDrawsANewOne() throws Exception {
        final KaihuServer server = KaihuServer.startAndPoint();
        PhoneVerificationActi acti = open(server, "59");
        waitFor(() -> acti.findViewById(R.id.iv_pic_code).isShown() && server.getPictureCode() != null);
        acti.findViewById(R.id.iv_pic_code).performClick();
        waitFor(() -> server.getRequests().lastIndexOf("getImageCode") > server.getRequests().indexOf("getImageCode"));

        ((EditText) acti.findViewById(R.id.phone_num)).setText("13800138000");
        ((EditText) acti.findViewById(R.id.et_pic_code)).setText(server.getPictureCode());
        acti.findViewById(R.id.btn_get_authcode).performClick();
        waitFor(() -> server.getSmsCode("13800138000") != null);
    }

    @Test
    public void wrongPictureCodeUnlocksTheSmsButtonAndDrawsANewOne() throws Exception {
        final KaihuServer server = KaihuServer.startAndPoint();
        PhoneVerificationActi acti = open(server, "59");
        waitFor(() -> server.getPictureCode() != null);
        ((EditText) acti.findViewById(R.id.phone_num)).setText("13800138000");
        ((EditText) acti.findViewById(R.id.et_pic_code)).setText("0" + server.getPictureCode());
        TextView button = acti.findViewById(R.id.btn_get_authcode);
        button.performClick();
        waitFor(() -> button.isClickable() && server.getRequests().lastIndexOf("getImageCode") > server.getRequests().indexOf("getImageCode"));
        assertEquals(acti.getString(R.string.btn_repossess), button.getText().toString());
        assertNull(server.getSmsCode("13800138000"));
    }

    /** Opens the step afresh, types the number and taps "get code" until the server sent the code. */
    private static PhoneVerificationActi sendCode(KaihuServer server) throws Exception {
        PhoneVerificationActi acti = open(server, "339");
        ShadowLooper.idleMainLooper();
        ((EditText) acti.findViewById(R.id.phone_num)).setText("13800138000");
        acti.findViewById(R.id.btn_get_authcode).performClick();
        waitFor(() -> server.getSmsCode("13800138000") != null);
        return acti;
    }

    /** Opens the step afresh for the broker. */
    private static PhoneVerificationActi open(KaihuServer server, String qsId) {
        server.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneVerificationActi.class)
                .putExtra("qsId", qsId).putExtra("auto_fill_phone_num", false);
        return Robolectric.buildActivity(PhoneVerificationActi.class, intent).setup().get();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.call());
    }

    /** The broker the step received stays the current one for the screens of later tests. */
    @After
    public void forgetBroker() {
        QsManager.clearQs(RuntimeEnvironment.getApplication());
        QsMgr.clearQs(RuntimeEnvironment.getApplication());
    }
}
