/*
 * Collects the user's phone number and opens the H5 account page in BrowserActivity with the URL
 * passed in through createIntent. On start it loads the Qs detail, stores it, updates the title
 * and may show a daily limit notice. The next button runs a chain on one RequestHandler: the
 * TgDetail for the phone is queried, then the store URL, then the browser opens with the phone,
 * the store URL and tgDetail, which is kept in a field between those steps. The activity also
 * registers with MessageCenter so a later message can fill in the third-party account tip; it
 * unregisters on that message or on destroy.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import message.bus.core.base.handler.center.MessageListener;
import message.bus.core.base.handler.center.MessageCenter;
import com.base.app.task.BaseRequestHandler;
import com.base.app.task.RequestHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.data.AccountTipInfo;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.util.CardNumberValidator;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.model.TgDetail;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* 手机号输入页面
*
*/
public class H5PhoneActi extends BaseActivity
    implements TextWatcher, View.OnLongClickListener, MessageListener {
    private static final String TAG = "H5PhoneActi";
    private MyKeyBoardEditText phoneInput;
    private CheckBox protocolCheck;
    private LockableButton nextButton;
    private TextView threeAccountTip;//显示APP绑定的三方帐号信息
    private RequestHandler taskHandler;
    private int qsDetailTaskId;
    private int checkPhoneTaskId;
    private TextView tipText;
    private TgDetail tgDetail;//当前券商的推广人信息
    private ConfirmDialog dialog = null;//开户限制提示弹窗

    /**
     * The URL is kept as the h5_url extra and read back by openBrowser and onLongClick.
     */
    public static Intent createIntent(Context ctx, String h5Url) {
        Intent intent = new Intent(ctx, H5PhoneActi.class);
        intent.putExtra("h5_url", h5Url);

        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Keeps the keyboard hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.page_h5_phone);
        setRightClickType(3);
        setMidText(R.string.phone_code_title);

        bindViews();
        loadQsDetail();
    }

    private void updateTitle() {
        String qsName = DeviceUtil.getQsName(that);
        // With no stored Qs name the default title is used and the free tip hidden; otherwise the
        // name becomes the title and the tip shows unless DeviceUtil says it is hidden.
        if (TextUtils.isEmpty(qsName)) {
            setMidText(R.string.phone_code_title);
            tipText.setVisibility(View.GONE);
        } else {
            setMidText(qsName);

            if (!DeviceUtil.isFreeTipHidden(that)) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getString(R.string.free_kaihu_tip, 
                    DeviceUtil.getQsName(that)));
            } else {
                tipText.setVisibility(View.GONE);
            }
        }
    }

    private void bindViews() {
        tipText = (TextView) findViewById(R.id.tv_kaihu_free_tip);
        phoneInput = (MyKeyBoardEditText) findViewById(R.id.phone_num);
        protocolCheck = (CheckBox) findViewById(R.id.protocol_radio);
        nextButton = (LockableButton) findViewById(R.id.btn_next_step);

        //用户协议展示
        findViewById(R.id.ll_auth_code).setOnClickListener(this);

        // The button starts disabled; afterTextChanged enables it once the input is valid.
        nextButton.setAutoLock(false);
        nextButton.disable();

        phoneInput.setSoftInput(this.getCustomSoftInput());
        phoneInput.addTextChangedListener(this);

        String phone = AppPaths.getPhone(that);
        // Prefills the phone last saved by requestTgDetail; the watcher is already added, so
        // setText also runs afterTextChanged and the button state follows the saved number.
        phoneInput.setText(phone);
        try {
            // Moves the cursor to the end; a failure here, such as a null saved phone, is only
            // logged.
            phoneInput.setSelection(phone.length());
        } catch (Exception e) {
            //防止输入框控件赋值崩溃,给个默认日志
            Logger.log(TAG, e.toString());
        }

        threeAccountTip = (TextView) findViewById(R.id.tip_three_account);
        updateThreeAccountTip();

        //注册过滤回调，用于更新三方账号信息
        MessageCenter.getInstance().register(this);
    }

    /**
     * App 绑定三方帐号等信息展示
     */
    private void updateThreeAccountTip() {
        //已展示则不再更新
        if (threeAccountTip.getVisibility() == View.VISIBLE) {
            return;
        }

        //已存储最新的三方账号信息则取出页面展示
        AccountTipInfo accountInfo = AppManager.getInstance().getAccountTipInfo();
        // Only a non-empty tip is shown; otherwise the view stays hidden and a later 16897 message
        // can try again.
        if (accountInfo != null
                && !TextUtils.isEmpty(accountInfo.getTip())) {
            threeAccountTip.setVisibility(View.VISIBLE);
            threeAccountTip.setText(accountInfo.getTip());
        }
    }

    @Override
    public void doFilter(int functionId, int instanceId, int keyCode, Object oprValue) {
        if (functionId == 16897) {
            //仅一次性有效，展示一次即可取消过滤
            MessageCenter.getInstance().unregister(this);

            //执行页面信息更新
            updateThreeAccountTip();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_next_step) {
            hideKeyBoard();
            checkAndSubmit();
        } else if (v.getId() == R.id.ll_auth_code) {
            showAgreement();
        }
    }

    private void showAgreement() {
        ConfirmDialog dialog = new ConfirmDialog(that);
        dialog.setContentText(getString(R.string.user_phone_agreement));
        dialog.show();
    }

    private void checkAndSubmit() {
        String phoneNum = phoneInput.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty input, then phone format, then
        // the protocol box, each with its own toast.
        if (TextUtils.isEmpty(phoneNum)) {
            toast(R.string.hint_phone_num);
        } else if (!CardNumberValidator.isPhoneNumber(phoneNum)) {
            toast(R.string.toast_unlegal_phone_num);
        } else if (!protocolCheck.isChecked()) {
            toast(R.string.phone_protocol_not_checked);
        } else {
            submitPhone();
        }
    }

    private void submitPhone() {
        showProgressDialog(getString(R.string.loading));
        String phoneNum = phoneInput.getText().toString().trim();
        // Its id is kept so handleError can tell a failed TgDetail query apart and still go on.
        checkPhoneTaskId = Analytics.getInstance(that).queryTgDetail(getTaskHandler(),
                phoneNum, DeviceUtil.getQsId(that));
        addTaskId(checkPhoneTaskId);
    }

    private void loadQsDetail() {
        showProgressDialog(R.string.get_qs_detail_ing);
        // The id lets handleError show the error page, whose reload calls this again through
        // clickReload.
        qsDetailTaskId = Analytics.getInstance(that).queryQsDetail(getTaskHandler(),
                DeviceUtil.getQsId(that));
        addTaskId(qsDetailTaskId);
    }

    private void requestTgDetail() {
        showProgressDialog(getString(R.string.loading));
        String phoneNum = phoneInput.getText().toString().trim();
        String deviceToken = DeviceUtil.getQsId(that);
        int taskId = Analytics.getInstance(that)
                .queryStoreUrl(getTaskHandler(), phoneNum, deviceToken);
        addTaskId(taskId);

        // The phone is saved once the store URL is requested, so the next visit prefills it.
        AppPaths.savePhone(that, phoneNum);
    }

    private RequestHandler getTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new BaseRequestHandler(that) {
                @Override
                public void handleMessage(int what, int bytes, Object obj) {
                    // Message codes: 8451 carries the Qs detail, 17666 the TgDetail and 17665 the
                    // store URL, whose text is passed to openBrowser.
                    super.handleMessage(what, bytes, obj);

                    if (what == 17665) {
                        dismissProgressDialog();
                        openBrowser(obj.toString());
                    } else if (what == 17666) {
                        tgDetail = (TgDetail) obj;
                        // tgDetail is kept in a field so openBrowser can pass it on after the
                        // store URL returns.
                        requestTgDetail();
                    } else if (what == 8451) {
                        Qs qs = (Qs) obj;
                        DeviceUtil.getInstance().saveQs(that, qs);
                        updateTitle();
                        dismissProgressDialog();

                        // Shown only after the Qs is saved and the progress dialog is dismissed.
                        showLimitDialog((Qs) obj);
                    }
                }

                @Override
                public void handleError(int what, int bytes, Object obj) {
                    // Errors are told apart by comparing bytes with the stored task ids: a failed
                    // Qs detail shows the error page, a failed TgDetail query goes on with
                    // tgDetail null, and anything else gets the default handling and closes the
                    // progress dialog.
                    if (qsDetailTaskId == bytes) {
                        showErrorPager(obj);
                    } else if (checkPhoneTaskId == bytes) {
                        // 出错时不带推广人信息继续
                        tgDetail = null;
                        requestTgDetail();
                    } else {
                        super.handleError(what, bytes, obj);
                        dismissProgressDialog();
                    }
                }
            };
        }

        return taskHandler;
    }

    private void openBrowser(String storeUrl) {
        String phone = phoneInput.getText().toString().trim();
        // The browser gets the original h5_url plus the phone, the store URL and tgDetail, which
        // may be null after a failed query.
        String h5Url = this.getIntent().getStringExtra("h5_url");
        Intent intent =
            BrowserActivity.createIntentWithTgDetail(that, "",
                h5Url, phone, storeUrl, tgDetail);
        goTo(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed on every edit: enabled only for a valid phone number with the protocol box
        // checked.
        if (CardNumberValidator.isPhoneNumber(phoneInput.getText().toString().trim())
                && protocolCheck.isChecked()) {
            nextButton.enable();
        } else {
            nextButton.disable();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        String oldUrl = getIntent().getStringExtra("h5_url");
        Intent intent =
            BrowserActivity.createIntent(that, "",
                oldUrl, "", "");
        goTo(intent);

        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onDestroy() {
        //退出后清除过滤处理
        MessageCenter.getInstance().unregister(this);

        super.onDestroy();
    }

    /**
     * 开户限制提示信息弹窗
     */
    private void showLimitDialog(Qs qs) {
        // At most one limit dialog per activity, and none for a null or unlimited Qs.
        if (dialog != null || qs == null || qs.isUnlimited()) {
            return;
        }


        String qsKey = qs.getKey();
        String limitInfo = qs.getLimitInfo();
        // The formatted day is stored under the Qs key, so the notice shows once per device per
        // day for each Qs; the day is written before the dialog is shown.
        String current = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date());
        String prefsDate = KaihuPrefs.getString(that, qsKey, "");
        //设备当天已显示过，或者不存在提示信息则略过
        if (current.equals(prefsDate)
                || TextUtils.isEmpty(limitInfo)) {
            return;
        }

        //更新当天时间
        KaihuPrefs.putString(that, qsKey, current);

        dialog = new ConfirmDialog(that, false);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getString(R.string.limted_video_hint, limitInfo));
        // Continue has no listener of its own; exit finishes this page.
        dialog.setLeftButton(R.string.continue_kaihu, null);
        dialog.setRightButton(R.string.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5PhoneActi.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        // Retries the Qs detail load from the error page.
        loadQsDetail();
    }
}
