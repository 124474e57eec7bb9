/*
 * Types a six-digit code and checks that submit stays locked while the code field keeps focus,
 * then unlocks once focus moves to the get-code button, so the code is judged when the field loses
 * focus and not on each keystroke.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evtanix.plat.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreePartyVerificationActiTest {

    @Test
    public void submitUnlocksWhenTheCodeFieldIsLeft() {
        ThreePartyVerificationActi acti = Robolectric.buildActivity(ThreePartyVerificationActi.class).setup().get();
        EditText code = acti.findViewById(R.id.et_auth_code);
        code.requestFocus();
        code.setText("123456");
        assertFalse(acti.findViewById(R.id.btn_submit).isClickable());

        acti.findViewById(R.id.btn_get_auth_code).requestFocus();
        assertTrue(acti.findViewById(R.id.btn_submit).isClickable());
    }
}
