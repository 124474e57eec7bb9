package com.evtanix.plat.kaihu.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.QueryProgressActi;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Progress query's phone block: "get code" stays locked until the number is valid, then sends the
 * SMS request for it with the picture code shown and counts down locked; at the end of the
 * countdown it is free again. A wrong picture code gets the server's message, stops the countdown
 * and draws a new picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerLayoutTest {

    @Test
    public void validNumberSendsCodeThenCountsDown() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        QueryProgressActi acti = Robolectric.buildActivity(QueryProgressActi.class).setup().get();
        ShadowLooper.idleMainLooper();
        PhoneVerLayout layout = acti.findViewById(R.id.phone_verify_layout);
        TimerButton send = acti.findViewById(R.id.btn_get_authcode);

        layout.getPhoneNumEditText().setText("1380013");
        assertFalse(send.isClickable());
        layout.getPhoneNumEditText().setText("13800138000");
        assertTrue(send.isClickable());

        showPicture(acti);
        layout.getPicCodeEt().setText(server.getPictureCode());
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(send.isClickable());
        for (int i = 0; i < 100 && !server.getRequests().contains("sendSms"); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 40 && !"验证码已发送".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("13800138000", server.getField("mobile_no"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(121, TimeUnit.SECONDS); // 60 s, or 120 s for a logged-in user
        assertTrue(send.isClickable());
    }

    @Test
    public void wrongPictureCodeIsRefused() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        QueryProgressActi acti = Robolectric.buildActivity(QueryProgressActi.class).setup().get();
        PhoneVerLayout layout = acti.findViewById(R.id.phone_verify_layout);
        layout.getPhoneNumEditText().setText("13800138000");
        showPicture(acti);

        layout.getPicCodeEt().setText("0" + server.getPictureCode());
        TimerButton send = acti.findViewById(R.id.btn_get_authcode);
        int drawn = Collections.frequency(server.getRequests(), "getImageCode");
        send.performClick();
        for (int i = 0; i < 100 && Collections.frequency(server.getRequests(), "getImageCode") == drawn; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.getSmsCode("13800138000"));
        assertTrue(send.isClickable()); // the countdown stopped, and a new picture was asked for
        assertEquals(drawn + 1, Collections.frequency(server.getRequests(), "getImageCode"));
    }

    /** Taps the picture: the server draws a new code and the screen shows its picture. */
    private static void showPicture(QueryProgressActi acti) throws Exception {
        acti.findViewById(R.id.iv_pic_code).performClick();
        for (int i = 0; i < 100 && !acti.findViewById(R.id.image_code).isShown(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(acti.findViewById(R.id.image_code).isShown());
    }
}
