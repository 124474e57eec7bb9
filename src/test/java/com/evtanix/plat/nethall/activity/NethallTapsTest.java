/*
 * Walks the business hall screens end to end against the local KaihuServer, chaining each screen
 * from the intent the previous one started. The next helper waits for that intent, checks its
 * target class and builds the activity from it. The waitFor helper polls the main looper so
 * replies from background requests land before assertions. The broker-list tests fetch the list
 * through KaihuManager first. The broker they pick stays in shared managers, which the @After
 * method clears.
 */
package com.evtanix.plat.nethall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.nethall.model.ThirdBankResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.download.task.MessageHandler;

import java.util.concurrent.Callable;

/**
 * The business hall's buttons answer a tap: the trading login (a wrong trade password refused),
 * the ChiNext opening and its result's "我知道了" (signed in again, the board opened is refused on
 * the result page), the password reset's check of the user (a wrong
 * identity refused) and the custody bank change; the broker's business list leads to the login
 * screens; a custody bank shows its whole tip, and bound with the account's trade password
 * (refused without it) its result and then its card's tail; the video greets the broker picked on
 * the list, and the agent's "verified" leads to the password reset only.
 */
@RunWith(RobolectricTestRunner.class)
public class NethallTapsTest {

    /** The broker chosen on the hall's list stays the current one for the screens of later tests. */
    @After
    public void forgetBroker() {
        // Both QsManager and QsMgr hold a broker, so each is cleared. KaihuManager is then
        // released, the same reset pickExampleBroker performs before it fetches a list.
        QsManager.clearQs(RuntimeEnvironment.getApplication());
        QsMgr.clearQs(RuntimeEnvironment.getApplication());
        KaihuManager.release();
    }

    @Test
    public void hallButtonsAnswerATap() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        // Account 31000123 is used throughout this test: 135791 is its wrong password and 135792
        // its right one.
        GemBoardLoginActi login = Robolectric.buildActivity(GemBoardLoginActi.class).setup().get();
        text(login, R.id.et_zj_acc, "31000123");
        text(login, R.id.et_jy_pwd, "135791");
        login.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> "资金账号或交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // peek does not consume, so a null here means the refused login started no screen at all.
        assertNull(shadowOf(login).peekNextStartedActivity());
        text(login, R.id.et_jy_pwd, "135792");
        login.findViewById(R.id.btn_next_step).performClick();
        GemBoardActi gem = next(login, GemBoardActi.class);
        // The opening screen asks again for the same account and password before the board is
        // opened.
        text(gem, R.id.et_zj_acc, "31000123");
        text(gem, R.id.et_jy_pwd, "135792");
        gem.findViewById(R.id.bNext).performClick();
        WtResultActi result = next(gem, WtResultActi.class);
        result.findViewById(R.id.btn_iknow).performClick();
        // getNextStartedActivity consumes the intent, so the result page's "我知道了" is shown to
        // start only the business list.
        assertEquals(WtBusiListActi.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // A second login for the now-opened account ends on the result page with the
        // already-opened reason instead of the opening screen.
        GemBoardLoginActi again = Robolectric.buildActivity(GemBoardLoginActi.class).setup().get();
        text(again, R.id.et_zj_acc, "31000123");
        text(again, R.id.et_jy_pwd, "135792");
        again.findViewById(R.id.btn_next_step).performClick();
        assertEquals("资金账号31000123已开通创业板交易权限，无需重复开通",
                ((TextView) next(again, WtResultActi.class).findViewById(R.id.resultReason)).getText().toString());

        ForgetPwdActi forget = Robolectric.buildActivity(ForgetPwdActi.class).setup().get();
        // A name that does not match this identity number and account, so the server refuses it
        // with a toast and nothing starts.
        text(forget, R.id.et_name, "李四");
        text(forget, R.id.et_idcard, "110105199003071239");
        text(forget, R.id.et_zijin_account, "31000123");
        forget.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> "姓名或身份证号与资金账号不符".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forget).peekNextStartedActivity());
        text(forget, R.id.et_name, "张三");
        // Ticking both boxes asks for a reset of both the trade and the fund password before the
        // upload screen.
        forget.findViewById(R.id.cb_getback_jiaoyi_pass).performClick();
        forget.findViewById(R.id.cb_getback_zijin_pass).performClick();
        forget.findViewById(R.id.btn_next_step).performClick();
        next(forget, WtUploadImgActi.class);
        // Reset of both passwords (the same-password box shown and ticked, the fund block gone): no
        // hint at open, and the trade pair alone unlocks 下一步.
        ResetPwdActi reset = Robolectric.buildActivity(ResetPwdActi.class).setup().get();
        CheckBox same = reset.findViewById(R.id.passwordCheckbox);
        assertTrue(same.isShown() && same.isChecked());
        assertEquals(View.GONE, reset.findViewById(R.id.zijinPasswordLayout).getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.tvJiaoyiPwStrengthHint).getVisibility());
        // Each field is focused, filled and then unfocused, so focus-change handling on it runs as
        // when a user types.
        for (int id : new int[] {R.id.jiaoyiPw, R.id.jiaoyiConPw}) {
            reset.findViewById(id).requestFocus();
            text(reset, id, "135792");
            reset.findViewById(id).clearFocus();
        }
        assertTrue(reset.findViewById(R.id.btn_next_step).isClickable());

        ThirdBankResult bank = new ThirdBankResult();
        // The bank record is built from JSON and passed through createIntent, so the modify screen
        // starts with a bound bank of id 1.
        bank.parse(new JSONObject().put("bankId", "1").put("cardNo", "6222001234"));
        ThirdBankModifyActi modify = Robolectric.buildActivity(ThirdBankModifyActi.class,
                ThirdBankModifyActi.createIntent(RuntimeEnvironment.getApplication(), bank)).setup().get();
        text(modify, R.id.et_bank_pwd, "135792");
        modify.findViewById(R.id.btn_modify).performClick();
        // The tap is judged only by the server having received a cancelThirdBank request.
        waitFor(() -> server.getRequests().contains("cancelThirdBank"));
    }

    @Test
    public void businessListLeadsToTheLoginScreens() throws Exception {
        // next consumes the intent started by picking the broker, leaving the business list's own
        // starts to be checked.
        WtBusiListActi business = next(pickExampleBroker(), WtBusiListActi.class);
        ListView items = business.findViewById(R.id.lv);
        assertEquals(5, items.getCount()); // three businesses between the lines
        Class<?>[] screens = {GemBoardLoginActi.class, ThirdBankLoginActi.class, ForgetPwdActi.class};
        // Positions 1 to 3 are the business rows, mapped in order to screens[0] to screens[2].
        // Each getNextStartedActivity consumes one start, so every check sees only the tap just
        // made.
        for (int i = 1; i <= 3; i++) {
            items.performItemClick(items.getChildAt(i), i, 0);
            assertEquals(screens[i - 1].getName(), shadowOf(business).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void brokerListLineOpensNothing() throws Exception {
        WtQsListActi brokers = pickExampleBroker();
        // Consumes the start caused by the broker pick, so the null below is about the header tap
        // alone.
        next(brokers, WtBusiListActi.class);
        ListView list = brokers.findViewById(R.id.lv);
        list.performItemClick(list.getChildAt(0), 0, 0); // the line above the brokers
        assertNull(shadowOf(brokers).getNextStartedActivity());
    }

    @Test
    public void businessListLineOpensNothing() throws Exception {
        WtBusiListActi business = next(pickExampleBroker(), WtBusiListActi.class);
        ListView items = business.findViewById(R.id.lv);
        items.performItemClick(items.getChildAt(0), 0, 0); // the line above the businesses
        assertNull(shadowOf(business).getNextStartedActivity());
    }

    @Test
    public void boundCustodyBankShowsItsResultThenItsCardTail() throws Exception {
        // A fresh server state, so account 31000456 has no bank bound yet.
        KaihuServer.startAndPoint().reset();
        ThirdBankLoginActi login = Robolectric.buildActivity(ThirdBankLoginActi.class).setup().get();
        text(login, R.id.et_zj_acc, "31000456");
        text(login, R.id.et_jy_pwd, "246813");
        login.findViewById(R.id.btn_next_step).performClick();
        WtThreePartyActi bind = next(login, WtThreePartyActi.class); // no bank yet
        // The tap is retried inside the wait, because the bank list may not have loaded when the
        // screen first opens.
        waitFor(() -> {
            bind.findViewById(R.id.bankSelectText).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        banks.performItemClick(banks.getChildAt(1), 1, 1); // 样本银行
        assertEquals("样本银行不支持一卡多户，如您的样本银行卡已在其他券商办理三方存管，请换用其他银行卡。",
                ((TextView) bind.findViewById(R.id.prompt)).getText().toString());
        ((CheckBox) bind.findViewById(R.id.checkbox)).setChecked(true);
        // The result page is a separate screen, so the bind screen keeps its state and is filled
        // and tapped again below.
        bind.findViewById(R.id.btn_next_step).performClick(); // no trade password
        assertEquals("交易密码错误", ((TextView) next(bind, WtResultActi.class).findViewById(R.id.resultReason)).getText().toString());
        text(bind, R.id.tradePwdEdit, "246813");
        bind.findViewById(R.id.btn_next_step).performClick();
        WtResultActi result = next(bind, WtResultActi.class);
        // The card tail 4321 comes from the server's reply to the bind.
        assertEquals("资金账号31000456已由样本银行（尾号4321）存管",
                ((TextView) result.findViewById(R.id.resultReason)).getText().toString());

        // Logging in again with the bank now bound leads to the modify screen instead of the bind
        // screen.
        ThirdBankLoginActi again = Robolectric.buildActivity(ThirdBankLoginActi.class).setup().get();
        text(again, R.id.et_zj_acc, "31000456");
        text(again, R.id.et_jy_pwd, "246813");
        again.findViewById(R.id.btn_next_step).performClick();
        ThirdBankModifyActi modify = next(again, ThirdBankModifyActi.class);
        // The bank info arrives asynchronously, so the test waits for the text instead of reading
        // it once.
        waitFor(() -> ((TextView) modify.findViewById(R.id.info)).getText().toString().equals("样本银行(尾号4321)"));
    }

    @Test
    public void videoGreetsTheBrokerPickedOnTheList() throws Exception {
        // The broker picked here is the one the greeting must name.
        pickExampleBroker();
        ActivityController<WtVideoActi> video = video();
        ListView chat = video.get().findViewById(R.id.midInfo_iv);
        assertEquals("您好，欢迎在示例证券开户，视频见证即将开始", chat.getAdapter().getItem(0).toString());
        video.destroy(); // leaves the AnyChat stand-in's room
    }

    @Test
    public void verifiedVideoOpensThePasswordResetOnly() throws Exception {
        // No broker is picked in this test, since the @After method cleared the one from earlier
        // tests.
        WtVideoActi video = video().get();
        video.OnAnyChatTextMessage(1, 0, false, "verified"); // the agent's verdict, as the engine delivers it
        assertEquals(ResetPwdActi.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        // After the first start is consumed, a second null read shows the verdict started exactly
        // one screen.
        assertNull(shadowOf(video).getNextStartedActivity());
    }

    /** The hall's broker list from the server, with 示例证券 (under the header line) tapped. */
    private static WtQsListActi pickExampleBroker() throws Exception {
        // Resets the server and drops the manager, then requests the list with a handler on the
        // main looper. It waits until the list is present, because WtQsListActi reads it when it
        // is set up.
        KaihuServer.startAndPoint().reset();
        KaihuManager.release();
        KaihuManager.getInstance().requestQsList(RuntimeEnvironment.getApplication(), new MessageHandler(Looper.getMainLooper()));
        waitFor(() -> KaihuManager.getInstance().getQsList() != null);
        WtQsListActi brokers = Robolectric.buildActivity(WtQsListActi.class).setup().get();
        ListView list = brokers.findViewById(R.id.lv);
        // Position 1 is the first broker; position 0 is the header line.
        list.performItemClick(list.getChildAt(1), 1, 0);
        return brokers;
    }

    private static ActivityController<WtVideoActi> video() throws Exception {
        // Camera and microphone are granted before setup, so the video screen starts with both
        // permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoParams params = new VideoParams();
        // The video server is given as loopback port 8906 with room 7.
        params.loadFromJson(new JSONObject("{\"anychatIp\":\"127.0.0.1\",\"anychatPort\":\"8906\",\"roomId\":7}"));
        ActivityController<WtVideoActi> video = Robolectric.buildActivity(WtVideoActi.class,
                WtVideoActi.createIntent(RuntimeEnvironment.getApplication(), params)).setup();
        ShadowLooper.idleMainLooper();
        // The controller is returned rather than the activity, so a caller can destroy the screen
        // and leave the room.
        return video;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void text(Activity acti, int id, String text) {
        ((TextView) acti.findViewById(id)).setText(text);
    }

    /**
     * Waits with peek, which leaves the intent in place, then consumes it with get. It asserts the
     * target class and builds and sets up that activity from the very intent. A timeout fails
     * inside waitFor.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Tries up to 100 times at 50 ms, about 5 seconds, idling the main looper each round. A last
     * idle and a fresh call run before the assertion, so a condition that turns true after the
     * final sleep still passes, and a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.call());
    }
}
