/*
 * Builds the share page with a two-character title and an 18-character url, then sets the content
 * text and reads the counter and the share button back. The counts follow 140 minus 18 minus the
 * text length: the opening 120 fits the two-character title counted as text, 130 characters give
 * 140 − 18 − 130 = −8 and lock the button, and one character gives 121 and unlocks it.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Weibo post page: the 140-character budget (url plus text) is shown; sharing is locked while it is overspent. */
@RunWith(RobolectricTestRunner.class)
public class SinaWeiboShareActiTest {

    /** A device process always has a default uncaught-exception handler; BaseActivity reads it. */
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    @After
    public void tearDown() {
        // Puts the null default back after each test so the lambda set in setUp does not stay
        // installed for later tests in the same process.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void budgetLocksSharingWhenOverspent() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://k.example/s"; // 18 characters
        SinaWeiboShareActi acti = Robolectric.buildActivity(SinaWeiboShareActi.class,
                SinaWeiboShareActi.getIntent(app, "开户", url)).setup().get();
        TextView count = acti.findViewById(R.id.count_view);
        EditText content = acti.findViewById(R.id.content_view);
        assertEquals("120", count.getText().toString());

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 130; i++) {
            longText.append('字');
        }
        // The counter is checked straight after setText, with no looper idling, so the count must
        // update within the same call.
        content.setText(longText);
        assertEquals("-8", count.getText().toString());
        assertFalse(acti.findViewById(R.id.share_button).isClickable());

        content.setText("好");
        assertEquals("121", count.getText().toString());
        assertTrue(acti.findViewById(R.id.share_button).isClickable());
    }
}
