/*
 * Checks that the page's login request goes through the host user service registered with
 * BullBundleManager, and that KaihuManager takes the host's user as its account only when the host
 * answers 1. The login helper registers a HostUser, builds a PageLoginTask with action "login" on
 * a Robolectric activity and calls reqApp. The test reads the account from the same KaihuManager
 * singleton after each call. tearDown clears the registration and sends the event after each test,
 * so neither the service nor an account carries into later tests.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.plat.kaihu.manager.KaihuManager;

import lib.common.base.event.EventCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's "login" asks the host to log in; once the host answers logged in, its user is the app's account. */
@RunWith(RobolectricTestRunner.class)
public class PageLoginTaskTest {

    /** The host's user service: its login screen logs user u7 in when the answer is 1. */
    public static class HostUser implements BullTHSUserInterface {
        /**
         * Value handed to the login callback; only 1 also creates the user first, any other value
         * leaves user null.
         */
        final int answer;
        THSUser user;

        HostUser(int answer) {
            this.answer = answer;
        }

        /**
         * Returns this service only for the one action name; any other name gets null.
         */
        public Object getObject(String action) {
            return "action_hexin_thsuser".equals(action) ? this : null;
        }

        @Override public THSUser getTHSUserInfo() {
            return user;
        }
        @Override public String getTHSCookie() {
            return "sid=s1; uname=u7";
        }
        @Override public void gotoTHSLoginActivity(THSLoginCallBack callBack) {
            // The user is set before the callback runs, so code reacting to answer 1 already finds
            // u7 through getTHSUserInfo.
            if (answer == 1) {
                user = new THSUser();
                user.userId = "u7";
                user.userName = "user7";
            }
            callBack.callback(answer);
        }
    }

    @After
    public void tearDown() {
        // Clears the registration so a later test's lookup does not find this HostUser.
        BullBundleManager.getInstance().putServiceInstance(5, null);
        EventCenter.getInstance().sendMessage(20485, 0, 0, null); // forget the account
    }

    private static void login(int hostAnswer) throws Exception {
        BullBundleManager.getInstance().putServiceInstance(5, new HostUser(hostAnswer));
        // Double-brace initialisation: an anonymous subclass whose initialiser sets the action
        // field before reqApp reads it.
        PageLoginTask task = new PageLoginTask() {{
            action = "login"; // as the page's jumpPage request names it
        }};
        task.mActi = Robolectric.buildActivity(Activity.class).setup().get();
        task.reqApp();
    }

    @Test
    public void hostLoginBecomesTheAccount() throws Exception {
        KaihuManager manager = KaihuManager.getInstance();
        // Answer 0 creates no user, so the account is still null afterwards.
        login(0);
        assertNull(manager.getAccount());

        // Answer 1 on the same singleton: the host user's id u7 and name user7 become the
        // account's uid and account name.
        login(1);
        assertEquals("u7", manager.getAccount().getUid());
        assertEquals("user7", manager.getAccount().getAccountName());
    }
}
