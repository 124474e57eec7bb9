/*
 * Drives the debug config page under Robolectric and checks what it reads from and writes to
 * KaihuPrefs and shared preferences. Each test stores the test-server flag as true, then calls
 * UserSettings.releaseInstance so the page built next does not reuse an instance built earlier.
 * tearDown releases that instance again and clears the default uncaught-exception handler that
 * setUp installs, so no state carries into the next test.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.support.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Debug config page: a stored switch shows checked, and toggling a switch stores it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /** A device process always has a default uncaught-exception handler; BaseActivity reads it. */
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    @After
    public void tearDown() {
        UserSettings.releaseInstance();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void toggledSwitchIsStored() {
        Context ctx = RuntimeEnvironment.getApplication();
        KaihuPrefs.setTestServer(ctx, true);
        // Releasing after the write drops any settings instance built before the flag was stored,
        // so the page that follows starts without a cached one.
        UserSettings.releaseInstance();

        ConfigActivity acti = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Runs any work the page posted to the main looper during setup before the checkbox state
        // is read.
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) acti.findViewById(R.id.toggleServerTest)).isChecked());
        assertFalse(KaihuPrefs.isOpenLog(ctx, false));

        // Two clicks check that each tap stores the switch's new state, turning logging on and
        // then off again rather than only setting it.
        acti.findViewById(R.id.toggleLogOpen).performClick();
        assertTrue(KaihuPrefs.isOpenLog(ctx, false));
        acti.findViewById(R.id.toggleLogOpen).performClick();
        assertFalse(KaihuPrefs.isOpenLog(ctx, false));
    }

    @Test
    public void reopeningThePageKeepsTheServerSwitchAndAdData() {
        Context ctx = RuntimeEnvironment.getApplication();
        KaihuPrefs.setTestServer(ctx, true);
        UserSettings.releaseInstance();
        // Unchecking the server switch on this first page must store false at once, because
        // nothing else closes or saves that page.
        Robolectric.buildActivity(ConfigActivity.class).setup().get().findViewById(R.id.toggleServerTest).performClick();
        assertFalse(KaihuPrefs.isTestServer(ctx, false));
        // commit writes synchronously, so the ad entry is stored before the second page opens.
        // Opening the page again must then neither reset the server flag nor clear the kaihu_adv
        // entry.
        ctx.getSharedPreferences("kaihu_adv", Context.MODE_PRIVATE).edit().putString("ad", "1").commit();

        Robolectric.buildActivity(ConfigActivity.class).setup();
        assertFalse(KaihuPrefs.isTestServer(ctx, false));
        assertEquals("1", ctx.getSharedPreferences("kaihu_adv", Context.MODE_PRIVATE).getString("ad", null));
    }

    @Test
    public void savedTgInfoWithEmptyLastFieldIsShownAgain() {
        KaihuPrefs.setTestServer(RuntimeEnvironment.getApplication(), true);
        UserSettings.releaseInstance();
        ConfigActivity acti = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((EditText) acti.findViewById(R.id.et_qsid)).setText("59");
        ((EditText) acti.findViewById(R.id.et_tgid)).setText("t1");
        ((EditText) acti.findViewById(R.id.et_tg_name)).setText("Li");
        // Only three fields are filled and the last one is left empty; a second page built
        // afterwards must still show the saved qsid 59.
        acti.findViewById(R.id.btn_tg_save).performClick();

        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("59", ((EditText) again.findViewById(R.id.et_qsid)).getText().toString());
    }
}
