/*
 * Fills in the tax declaration twice on one page. With r_btn_uscontry chosen and no name given,
 * submit must show the personal_input_surname message in a dialog and keep the page open. With
 * r_btn_other chosen, submit must send residentType 1 to KaihuServer, start PageRouter's step
 * after PersonalTaxActi and close the page. Step state from earlier tests and the stored broker
 * are cleared first.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.view.NestRadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tax declaration: another tax residence needs the name first (nothing is sent); a China-only
 * resident's declaration is sent and the router's next step opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTaxActiTest {

    @Test
    public void declarationIsCheckedSentAndGoesOn() throws Exception {
        new StepFlowTest().forgetFlow(); // screens other tests left open would read as a re-entry
        KaihuServer server = KaihuServer.startAndPoint();
        QsManager.clearQs(RuntimeEnvironment.getApplication());
        PersonalTaxActi acti = Robolectric.buildActivity(PersonalTaxActi.class).setup().get();
        // Runs the tasks posted while the page started, before the form is used.
        ShadowLooper.idleMainLooper();
        NestRadioGroup residence = (NestRadioGroup) acti.findViewById(R.id.rg_resident_type_group);
        ((CheckBox) acti.findViewById(R.id.span)).setChecked(true);

        residence.check(R.id.r_btn_uscontry);
        acti.findViewById(R.id.submit_button).performClick();
        // The error is the latest dialog; it is dismissed so the second submit starts with no
        // dialog showing.
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(acti.getString(R.string.personal_input_surname),
                ((TextView) error.findViewById(R.id.tv_content)).getText().toString());
        error.dismiss();
        assertFalse(acti.isFinishing());

        residence.check(R.id.r_btn_other);
        acti.findViewById(R.id.submit_button).performClick();
        // Idles first and then sleeps 50 ms, up to 100 rounds or five seconds, so the server reply
        // handled on the main thread can finish the page.
        for (int i = 0; i < 100 && !acti.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(acti.isFinishing());
        // residentType 1 is the value sent for the r_btn_other choice.
        assertEquals("1", server.getField("residentType"));
        assertEquals(PageRouter.getInstance().getNext(PersonalTaxActi.class).getName(),
                shadowOf(acti).getNextStartedActivity().getComponent().getClassName());
    }
}
