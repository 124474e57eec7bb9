package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.ApplyResultActi;
import com.evtanix.plat.kaihu.activity.BrowserActivityTest;
import com.evtanix.plat.kaihu.activity.CertInstallActi;
import com.evtanix.plat.kaihu.activity.IdentityConfirmActi;
import com.evtanix.plat.kaihu.activity.OpenAccountActi;
import com.evtanix.plat.kaihu.activity.PasswordSettingActi;
import com.evtanix.plat.kaihu.activity.PhoneVerificationActi;
import com.evtanix.plat.kaihu.activity.ReturnVisitActi;
import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.activity.SalesDepartmentActi;
import com.evtanix.plat.kaihu.activity.ThreePartyActi;
import com.evtanix.plat.kaihu.activity.UploadImgActivity;
import com.evtanix.plat.kaihu.activity.VideoBeforeActi;
import com.evtanix.plat.kaihu.activity.VideoWaitingActi;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.view.ListPickerDialog;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The whole step flow through the router for 样本证券 (59), from phone verification to the application
 * result: each step submits its valid input to the server stand-in and opens the next step; a wrong
 * input (empty SMS code, unticked risk disclosure, wrong return-visit answer) keeps the user on its
 * step with its message; the witness greets in the broker's name and the broker's agreements are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class StepFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The server's flow, the router, the broker and the stack of open screens start (and are left) empty. */
    @Before
    @After
    public void forgetFlow() throws Exception {
        KaihuServer.startAndPoint().reset();
        PageRouter.getInstance().reset();
        QsManager.clearQs(app);
        QsMgr.clearQs(app);
        ActivityStackManager screens = ActivityStackManager.getInstance();
        while (screens.getTopActivity() != null) {
            screens.remove(screens.getTopActivity());
        }
    }

    @Test
    public void walksEveryStepToApplyResult() throws Exception {
        final KaihuServer server = KaihuServer.startAndPoint();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

        // Phone verification for 样本证券 (59), which asks for a picture code and shows its agreement box: an empty
        // SMS code stays with its message; the code sent, the box ticked, opens the server's step.
        Intent intent = new Intent(app, PhoneVerificationActi.class).putExtra("qsId", "59").putExtra("auto_fill_phone_num", false);
        PhoneVerificationActi phone = Robolectric.buildActivity(PhoneVerificationActi.class, intent).setup().get();
        waitFor(() -> server.getPictureCode() != null && phone.findViewById(R.id.kh_agreement_cb).isShown());
        ((EditText) phone.findViewById(R.id.phone_num)).setText("13800138000");
        ((EditText) phone.findViewById(R.id.et_pic_code)).setText(server.getPictureCode());
        phone.findViewById(R.id.btn_next_step).performClick();
        assertEquals(app.getString(R.string.toast_empty_authcode), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone).getNextStartedActivity());
        phone.findViewById(R.id.btn_get_authcode).performClick();
        waitFor(() -> server.getSmsCode("13800138000") != null);
        ((EditText) phone.findViewById(R.id.auth_code)).setText(server.getSmsCode("13800138000"));
        phone.findViewById(R.id.kh_agreement_cb).performClick();
        phone.findViewById(R.id.btn_next_step).performClick();

        // ID-card photos: the camera screen's results for the front and back.
        UploadImgActivity upload = next(phone, UploadImgActivity.class);
        photo(upload, 100, R.id.layout_add_pois_photo);
        photo(upload, 101, R.id.layout_add_nega_photo);
        ((CheckBox) upload.findViewById(R.id.zhengshucb)).setChecked(true);
        upload.findViewById(R.id.btn_next_step).performClick();

        // Identity confirmation, once loaded (this broker asks for the card again while it is incomplete): the personal
        // data typed and picked from the server's dictionary (the 民族 and assets too), confirmed; the card's check
        // status is polled 3 s later.
        IdentityConfirmActi identity = next(upload, IdentityConfirmActi.class);
        waitFor(() -> !identity.isProgressIng());
        assertFalse(identity.findViewById(R.id.ll_fare).isShown()); // the stand-in's card carries no fare: no fare row
        pick(identity, R.id.tv_education, 0);
        pick(identity, R.id.tv_job, 0);
        pick(identity, R.id.tv_minority, 0);
        pick(identity, R.id.tv_property, 0);
        text(identity, R.id.et_income, "10");
        text(identity, R.id.et_name, "张三");
        ((TextView) identity.findViewById(R.id.et_name)).onEditorAction(EditorInfo.IME_ACTION_NEXT); // the keyboard's "next", no key event
        text(identity, R.id.et_id_num, "11010519491231002X");
        text(identity, R.id.tv_start_date, "20150704");
        text(identity, R.id.tv_end_date, "长期");
        text(identity, R.id.et_id_from, "北京市公安局");
        text(identity, R.id.et_id_from_addr, "北京市朝阳区示例路1号");
        text(identity, R.id.et_id_contact_addr, "北京市朝阳区示例路1号");
        text(identity, R.id.et_id_post_code, "100020");
        identity.findViewById(R.id.btn_next_step).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return shadowOf(identity).peekNextStartedActivity() != null;
        });

        // Tax declaration: a China-only resident, confirmed.
        PersonalTaxActi tax = next(identity, PersonalTaxActi.class);
        // The card's fields reached the server under the keys IDCard reads.
        JSONObject card = new JSONObject(server.getField("client_info"));
        assertEquals("张三 11010519491231002X 长期 北京市公安局 1", String.join(" ", card.getString("client_name"),
                card.getString("id_no"), card.getString("id_enddate"), card.getString("issued_depart"), card.getString("degree_code")));
        tap(tax, R.id.r_btn_other);
        tap(tax, R.id.span);
        tap(tax, R.id.submit_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        // Branch: the broker's default branch.
        SalesDepartmentActi branch = next(tax, SalesDepartmentActi.class);
        TextView branchName = (TextView) branch.findViewById(R.id.tv_sales_department);
        waitFor(() -> "上海示例路营业部".equals(branchName.getText().toString()));
        branch.findViewById(R.id.btn_next_step).performClick();

        // Video witness: queued by the server, greeting in the broker's name, then the agent's verdict on the AnyChat stand-in.
        VideoBeforeActi video = next(branch, VideoBeforeActi.class);
        video.findViewById(R.id.btn_start).performClick();
        VideoWaitingActi waiting = next(video, VideoWaitingActi.class);
        VideoActi witness = next(waiting, VideoActi.class);
        assertEquals("您好，欢迎在样本证券开户，视频见证即将开始", ((ListView) witness.findViewById(R.id.midInfo_iv)).getAdapter().getItem(0));
        witness.OnAnyChatTextMessage(1, 0, false, "verified");

        // Certificate: installed on opening, which goes on by itself.
        CertInstallActi cert = next(witness, CertInstallActi.class);

        // Risk test: the third answer of each question; the result, then its level's disclosure shown: unticked, the
        // sign dialog stays with its message; ticked, it is signed.
        RiskTestActi risk = next(cert, RiskTestActi.class);
        waitFor(() -> risk.findViewById(R.id.ll_risk_questions) != null);
        ViewGroup questions = (ViewGroup) risk.findViewById(R.id.ll_risk_questions);
        for (int i = 0; i < questions.getChildCount(); i++) {
            ViewGroup answers = (ViewGroup) ((ViewGroup) questions.getChildAt(i)).getChildAt(1);
            ((RadioButton) answers.getChildAt(2)).setChecked(true);
        }
        risk.findViewById(R.id.btn_risk_submit).performClick();
        RiskResultActi result = next(risk, RiskResultActi.class);
        result.findViewById(R.id.next).performClick();
        RiskDisclosureActi disclosure = next(result, RiskDisclosureActi.class);
        WebView page = BrowserActivityTest.findWebView(disclosure.findViewById(R.id.web_agreement));
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>风险揭示书（积极型）：本人的风险承受能力为积极型，已知晓购买风险等级高于R4的产品可能带来的损失。</p>"));
        disclosure.findViewById(R.id.right_button).performClick();
        assertEquals("您的风险承受能力为积极型，适合购买风险等级为R4及以下的产品",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        sign(false);
        assertEquals(app.getString(R.string.kaihu_agreement_direct_sign_check), ShadowToast.getTextOfLatestToast());
        assertFalse(disclosure.isFinishing());
        sign(true);
        waitFor(() -> shadowOf(disclosure).peekNextStartedActivity() != null);
        assertEquals("[{\"econtract_no\":\"fxjs4\",\"econtract_name\":\"风险揭示书（积极型）\"}]", server.getField("contract"));

        // Agreements: the broker's are listed, a tap opening its own page; signed (this broker's dialog has no box to tick).
        AgreementActi agreement = next(disclosure, AgreementActi.class);
        waitFor(() -> agreement.contractWrap != null);
        assertEquals("开户协议", ((TextView) agreement.findViewById(R.id.contract_name)).getText().toString());
        ((ViewGroup) agreement.findViewById(R.id.list)).getChildAt(1).performClick();
        assertEquals(server.getBaseUrl() + "kh/59/khxy59.html", shadowOf(agreement).getNextStartedActivity().getStringExtra("url"));
        agreement.findViewById(R.id.btn_ok).performClick();
        sign(true);

        // Accounts: the contact fields on screen, no 现金宝协议 box; Shanghai and Shenzhen A shares.
        OpenAccountActi open = next(agreement, OpenAccountActi.class);
        View contact = open.findViewById(R.id.contact_name);
        assertTrue(contact.isShown() && contact.getHeight() > 0);
        assertFalse(open.findViewById(R.id.cb_xianjinbao_agreement).isShown());
        ((CheckBox) open.findViewById(R.id.tv_sh_a)).setChecked(true);
        ((CheckBox) open.findViewById(R.id.tv_sz_a)).setChecked(true);
        open.findViewById(R.id.bNext).performClick();

        // Password.
        PasswordSettingActi password = next(open, PasswordSettingActi.class);
        ((CheckBox) password.findViewById(R.id.passwordCheckbox)).setChecked(true);
        text(password, R.id.jiaoyiPw, "135792");
        text(password, R.id.jiaoyiConPw, "135792");
        password.findViewById(R.id.btn_next_step).performClick();

        // Custody bank: the first bank, its contract agreed.
        ThreePartyActi bank = next(password, ThreePartyActi.class);
        pick(bank, R.id.bankSelectText, 0);
        // Back asks before leaving the flow; its second button cancels and the step stays.
        bank.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.kaihu_cancel), ((TextView) leave.findViewById(R.id.btn_negative)).getText().toString());
        leave.findViewById(R.id.btn_negative).performClick();
        assertFalse(bank.isFinishing());
        ((CheckBox) bank.findViewById(R.id.checkbox)).setChecked(true);
        bank.findViewById(R.id.btn_next_step).performClick();

        // Return visit: a wrong answer stays with its message; the right answers go on.
        ReturnVisitActi visit = next(bank, ReturnVisitActi.class);
        ListView visitList = (ListView) visit.findViewById(R.id.lv_question);
        waitFor(() -> visitList.getChildCount() == 2);
        answer(visitList, 0, 1);
        answer(visitList, 1, 0);
        visit.findViewById(R.id.next_btn).performClick();
        assertEquals("您选择的第1题不符合证监会规定的开户要求，请您选择正确答案",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertFalse(server.getRequests().contains("Revisitpaper"));
        assertFalse(visit.isFinishing());
        answer(visitList, 0, 0);
        visit.findViewById(R.id.next_btn).performClick();

        next(visit, ApplyResultActi.class);
        assertEquals("openAccountResult", server.getCurrentStep());

        // The identity step opened again shows the person the server keeps.
        IdentityConfirmActi again = Robolectric.buildActivity(IdentityConfirmActi.class).setup().get();
        waitFor(() -> "张三".equals(((TextView) again.findViewById(R.id.et_name)).getText().toString()));
        assertEquals("11010519491231002X", ((TextView) again.findViewById(R.id.et_id_num)).getText().toString());
    }

    /** A broker that asks for the 民族: its picker offers the 56 groups and, past its height check, shows its scroll tip on screen. */
    @Test
    public void minorityPickerOffersEveryGroup() throws Exception {
        KaihuServer.startAndPoint();
        Qs qs = new Qs();
        qs.initizlizeLite(new JSONObject().put("broker_id", "59"));
        DeviceUtil.getInstance().saveQs(app, qs);
        IdentityConfirmActi identity = Robolectric.buildActivity(IdentityConfirmActi.class).setup().get();
        waitFor(() -> {
            identity.findViewById(R.id.tv_minority).performClick();
            return ShadowDialog.getLatestDialog() instanceof ListPickerDialog;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(56, ((ListView) picker.findViewById(R.id.list_view)).getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View tip = picker.findViewById(R.id.scroll_tip);
        assertTrue(tip.isShown() && tip.getHeight() > 0 && tip.getBottom() <= picker.getWindow().getDecorView().getHeight());
    }

    /** The tax step of a customised broker (339; 59 takes the same path): the China-only choice it shows, made after 本人确认 is ticked, releases 提交, is sent and the next step opens. */
    @Test
    public void customisedBrokersPassTaxStep() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        Qs qs = new Qs();
        qs.initizlizeLite(new JSONObject().put("broker_id", "339"));
        DeviceUtil.getInstance().saveQs(app, qs);
        PersonalTaxActi tax = Robolectric.buildActivity(PersonalTaxActi.class).setup().get();
        ShadowLooper.idleMainLooper();
        tap(tax, R.id.span);
        tap(tax, R.id.r_btn_other);
        assertTrue(tax.findViewById(R.id.submit_button).isClickable());
        tap(tax, R.id.submit_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        next(tax, PageRouter.getInstance().getNext(PersonalTaxActi.class));
        assertEquals("1", server.getField("residentType"));
    }

    /** Taps a view the screen shows. */
    private static void tap(Activity acti, int id) {
        assertTrue(acti.findViewById(id).isShown());
        acti.findViewById(id).performClick();
    }

    /** The picture a camera screen delivers for a slot (request code = slot), until the slot shows it uploaded (its mark hidden before). */
    private void photo(UploadImgActivity acti, int slot, int layout) throws Exception {
        File f = new File(acti.getCacheDir(), "shot" + slot + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent data = new Intent().setData(Uri.fromFile(f)).putExtra("is_take_photo", 10);
        View icon = acti.findViewById(layout).findViewById(R.id.iv_result_icon);
        assertFalse(icon.isShown());
        acti.onActivityResult(slot, Activity.RESULT_OK, data);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
    }

    /** Ticks the answer at the position of the return-visit question at the position. */
    private static void answer(ListView list, int question, int answer) {
        RadioGroup group = (RadioGroup) list.getChildAt(question).findViewById(R.id.answer_group);
        ((RadioButton) group.getChildAt(answer)).setChecked(true);
    }

    /** The signing dialog, once showing: its "read and agree" box, where shown, ticked (or not), then sign. */
    private static void sign(boolean agree) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && findCheckBox(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox box = findCheckBox(dialog.getWindow().getDecorView());
        if (box.isShown()) {
            box.setChecked(agree);
        }
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = findCheckBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    private static void text(Activity acti, int id, String text) {
        ((TextView) acti.findViewById(id)).setText(text);
    }

    /** Taps a picker field and picks the item at the position in its list dialog. */
    private static void pick(Activity acti, int id, int position) throws Exception {
        waitFor(() -> {
            acti.findViewById(id).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** The step the screen opened through the router, started. */
    private <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T acti = Robolectric.buildActivity(expected, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return acti;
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
