/*
 * Shows a signed-in account on MyAccountActi and logs it out through the confirmation dialog. The
 * test hands an account to the shared EventCenter, saves QQ sign-in tokens, builds the page from
 * newIntent and checks the nickname and account text. Confirming the logout must send a logout
 * request to KaihuServer and leave KaihuManager with no account. It must also empty the saved QQ
 * token and close the page. Teardown sends EventCenter message 20485 and resets the server.
 */
package com.evtanix.plat.kaihu.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.model.ThsAccount;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.share.QqShare;
import com.evtanix.plat.kaihu.share.ShareHelper;

import lib.common.base.event.EventCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My account: shows the account; logging out (confirmed) forgets the account and its sign-in tokens. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActiTest {

    /** A device process always has a default uncaught-exception handler; BaseActivity reads it. */
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        EventCenter.getInstance().sendMessage(20485, 0, 0, null);
        KaihuServer.startAndPoint().reset();
    }

    @Test
    public void confirmedLogoutForgetsAccount() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        Application app = RuntimeEnvironment.getApplication();
        ThsAccount account = new ThsAccount();
        account.initizlize(new JSONObject().put("uid", "u7").put("nickname", "小明").put("account", "user7"));
        KaihuManager manager = KaihuManager.getInstance();
        // The account is handed in through EventCenter message 20487; manager is the same
        // singleton whose getAccount must be null after logout.
        EventCenter.getInstance().sendMessage(20487, 0, 0, account);
        // Saving token7 first means the later empty-token check shows that the logout cleared it.
        ShareHelper.saveQqAuthInfo(app, new QqShare.AuthInfo("token7", "7776000", "open7"));

        MyAccountActi acti = Robolectric.buildActivity(MyAccountActi.class, MyAccountActi.newIntent(app, account)).setup().get();
        assertEquals("小明", ((TextView) acti.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("user7", ((TextView) acti.findViewById(R.id.tv_account)).getText().toString());

        acti.findViewById(R.id.layout_logout).performClick();
        // The logout row only opens a dialog; its positive button starts the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Polls up to 100 × 20 ms, two seconds, for the request; the main looper is then idled
        // once so the reply's handling runs before the checks.
        for (int i = 0; i < 100 && !server.getRequests().contains("logout"); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();

        assertTrue(server.getRequests().contains("logout"));
        assertNull(manager.getAccount());
        assertEquals("", ShareHelper.getQqAuthInfo(app).getToken());
        assertTrue(acti.isFinishing());
    }
}
