/*
 * Fills the password step's two fields and taps next twice, checking the toast for each refusal.
 * First, 123456 typed twice is refused by the consecutive-digits rule. Then 135792 confirmed as
 * 135790 is refused as a mismatch.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Password step: a weak password and a mismatched confirmation are refused with their reason. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSettingActiTest {

    @Test
    public void weakOrMismatchedPasswordIsRefused() {
        PasswordSettingActi acti = Robolectric.buildActivity(PasswordSettingActi.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) acti.findViewById(R.id.passwordCheckbox)).setChecked(true);

        // 123456 is one run of six consecutive digits, so the refusal toast starts with the
        // consecutive-digits message even though both fields match.
        type(acti, "123456", "123456");
        acti.findViewById(R.id.btn_next_step).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("连续的数字不能超过"));

        // 135792 has no run of consecutive digits, so what is refused here is the mismatch with
        // 135790.
        type(acti, "135792", "135790");
        acti.findViewById(R.id.btn_next_step).performClick();
        assertEquals(acti.getString(R.string.pw_jiaoyi_dont_match), ShadowToast.getTextOfLatestToast());
        // isProgressIng false shows the refusal left no progress state on.
        assertFalse(acti.isProgressIng());
    }

    private static void type(PasswordSettingActi acti, String pwd, String confirm) {
        ((EditText) acti.findViewById(R.id.jiaoyiPw)).setText(pwd);
        ((EditText) acti.findViewById(R.id.jiaoyiConPw)).setText(confirm);
    }
}
