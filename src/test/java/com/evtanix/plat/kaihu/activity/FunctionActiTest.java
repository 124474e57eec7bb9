package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.evtanix.plat.kaihu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** About page: three quick taps on the logo open the debug config page, two do not. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActiTest {

    /** A device process always has a default uncaught-exception handler; BaseActivity reads it. */
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void thirdQuickLogoTapOpensConfig() {
        FunctionActi acti = Robolectric.buildActivity(FunctionActi.class).setup().get();
        ShadowLooper.idleMainLooper();
        acti.findViewById(R.id.logo).performClick();
        acti.findViewById(R.id.logo).performClick();
        assertNull(Shadows.shadowOf(acti).peekNextStartedActivity());

        acti.findViewById(R.id.logo).performClick();
        Intent started = Shadows.shadowOf(acti).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), started.getComponent().getClassName());
    }
}
