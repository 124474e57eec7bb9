/*
 * Types into the login form one field at a time to check when the button unlocks, then submits a
 * wrong and a right password against KaihuServer. After each click the test polls up to 200 times,
 * sleeping 20 ms and idling the main looper each round. This lets the server's reply, handled on
 * the main thread, show its toast or close the page. The server is reset after the test.
 */
package com.evtanix.plat.kaihu.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Login: the button unlocks once account and password are typed; a wrong password shows the
 * server's error and the page stays; the right one closes the page with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActiTest {

    /** A device process always has a default uncaught-exception handler; BaseActivity reads it. */
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Resets the shared server so this login does not carry over into other tests.
        KaihuServer.startAndPoint().reset();
    }

    @Test
    public void wrongPasswordShowsErrorRightOneClosesWithOk() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        LoginActi acti = Robolectric.buildActivity(LoginActi.class).setup().get();
        // With both fields empty the button is not clickable.
        assertFalse(acti.findViewById(R.id.btn_login).isClickable());

        ((EditText) acti.findViewById(R.id.edit_account)).setText("13800000001");
        assertFalse(acti.findViewById(R.id.btn_login).isClickable());
        ((EditText) acti.findViewById(R.id.edit_password)).setText("pw1235");
        assertTrue(acti.findViewById(R.id.btn_login).isClickable());

        acti.findViewById(R.id.btn_login).performClick();
        // At most 200 rounds of 20 ms, about four seconds; the loop stops as soon as the error
        // toast appears.
        for (int i = 0; i < 200 && !"账号或密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // The rejected login leaves the page open for another try.
        assertFalse(acti.isFinishing());

        ((EditText) acti.findViewById(R.id.edit_password)).setText("pw1234");
        acti.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 200 && !acti.isFinishing(); i++) { // the server's answer
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // The server recorded the account typed in the first field, so the second request carried
        // it.
        assertEquals("13800000001", server.getField("account"));
        assertEquals(Activity.RESULT_OK, shadowOf(acti).getResultCode());
        assertTrue(acti.isFinishing());
    }
}
