package com.evtanix.plat.nethall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.nethall.model.ThirdBankResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The business hall's buttons answer a tap: the trading login, the ChiNext opening and its
 * result's "我知道了", the password reset's check of the user and the custody bank change.
 */
@RunWith(RobolectricTestRunner.class)
public class NethallTapsTest {

    @Test
    public void hallButtonsAnswerATap() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        GemBoardLoginActi login = Robolectric.buildActivity(GemBoardLoginActi.class).setup().get();
        text(login, R.id.et_zj_acc, "31000123");
        text(login, R.id.et_jy_pwd, "135792");
        login.findViewById(R.id.btn_next_step).performClick();
        GemBoardActi gem = next(login, GemBoardActi.class);
        text(gem, R.id.et_zj_acc, "31000123");
        text(gem, R.id.et_jy_pwd, "135792");
        gem.findViewById(R.id.bNext).performClick();
        WtResultActi result = next(gem, WtResultActi.class);
        result.findViewById(R.id.btn_iknow).performClick();
        assertEquals(WtBusiListActi.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        ForgetPwdActi forget = Robolectric.buildActivity(ForgetPwdActi.class).setup().get();
        text(forget, R.id.et_name, "张三");
        text(forget, R.id.et_idcard, "110105199003071239");
        text(forget, R.id.et_zijin_account, "31000123");
        forget.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> server.getRequests().contains("checkUserInfo"));

        ThirdBankResult bank = new ThirdBankResult();
        bank.parse(new JSONObject().put("bankId", "1").put("cardNo", "6222001234"));
        ThirdBankModifyActi modify = Robolectric.buildActivity(ThirdBankModifyActi.class,
                ThirdBankModifyActi.createIntent(RuntimeEnvironment.getApplication(), bank)).setup().get();
        text(modify, R.id.et_bank_pwd, "135792");
        modify.findViewById(R.id.btn_modify).performClick();
        waitFor(() -> server.getRequests().contains("cancelThirdBank"));
    }

    private static void text(Activity acti, int id, String text) {
        ((TextView) acti.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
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
