package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.ApplyResultActi;
import com.evtanix.plat.kaihu.activity.PhoneVerificationActi;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The step flow through the router: phone verification opens the step the server reports; in a
 * server flow ending risk test -> agreements -> result, the risk result goes on to the agreements
 * and signing them opens the application result. A wrong input (empty SMS code, unticked
 * agreement box) keeps the user on the step with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class StepFlowTest {

    @Test
    public void walksStepsToApplyResult() throws Exception {
        final KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        PageRouter router = PageRouter.getInstance();
        router.reset();

        // Phone verification: an empty code stays; a code opens the router's page for the server's step.
        Intent intent = new Intent(app, PhoneVerificationActi.class).putExtra("qsId", "1").putExtra("auto_fill_phone_num", false);
        final PhoneVerificationActi phone = Robolectric.buildActivity(PhoneVerificationActi.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) phone.findViewById(R.id.phone_num)).setText("13800138000");
        ((EditText) phone.findViewById(R.id.auth_code)).setText("");
        phone.onClick(phone.findViewById(R.id.btn_next_step));
        assertEquals(app.getString(R.string.toast_empty_authcode), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone).getNextStartedActivity());
        ((EditText) phone.findViewById(R.id.auth_code)).setText("246810");
        phone.onClick(phone.findViewById(R.id.btn_next_step));
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        assertEquals(router.resolve(app, server.getCurrentStep()).getName(),
                shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        // The rest of the server's flow: risk test, agreements, result.
        router.setSteps(Arrays.asList("Register", "Testpaper", "AgreementSign", "openAccountResult"));
        RiskResultActi result = Robolectric.buildActivity(RiskResultActi.class,
                RiskResultActi.newIntent(app, "{\"risk_level_name\":\"稳健型\"}")).setup().get();
        ShadowLooper.idleMainLooper();
        result.findViewById(R.id.next).performClick();
        Intent toAgreements = shadowOf(result).getNextStartedActivity();
        assertEquals(AgreementActi.class.getName(), toAgreements.getComponent().getClassName());

        final AgreementActi agreement = Robolectric.buildActivity(AgreementActi.class, toAgreements).setup().get();
        waitFor(() -> agreement.contractWrap != null);
        agreement.onClick(agreement.findViewById(R.id.btn_ok));
        Dialog sign = ShadowDialog.getLatestDialog();
        sign.findViewById(R.id.btn_positive).performClick();
        assertEquals(app.getString(R.string.kaihu_agreement_direct_sign_check), ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());
        findCheckBox(sign.getWindow().getDecorView()).setChecked(true);
        sign.findViewById(R.id.btn_positive).performClick();
        waitFor(agreement::isFinishing);
        assertEquals(ApplyResultActi.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.call());
    }
}
