/*
 * Collects ID-card photos for two card sides and an optional head photo, uploads each one, and
 * moves on only when the required photos are present and the agreement box is ticked. Keys 100,
 * 101 and 102 name the three layouts everywhere: as request codes in onActivityResult, as
 * saved-state keys, and as the picType of each upload handler. One lazily built progress handler
 * receives every non-upload reply (hint config, agreement text, contract, sign token, signing) and
 * sorts them by response id. Fields such as agreementUrl, contractUrl, signToken and contract keep
 * those replies, so later clicks or a second pass of signAndGo reuse them. Next is re-evaluated
 * when the checkbox changes, when an upload succeeds and when state is restored.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.net.handler.ResultHandler;
import com.base.net.handler.SimpleResultHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.util.FileUtil;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.AgreementInfo;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.UploadIdcardHeadLayout;
import com.evtanix.plat.kaihu.view.UploadIdcardNegaLayout;
import com.evtanix.plat.kaihu.view.UploadIdcardPoisLayout;
import com.evtanix.plat.kaihu.view.UploadPicLayout;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 身份证上传
 */
public class UploadImgActivity extends BaseActivity {
    /**
     * Enabled only when checkAllPicsReady() and the checkbox agree; see setNextEnabled.
     */
    protected LockableButton nextButton;
    private CheckBox agreeCheckBox;
    private static final String TAG = UploadImgActivity.class.getSimpleName();
    private UploadIdcardPoisLayout posiLayout;
    private UploadIdcardNegaLayout negaLayout;
    private UploadIdcardHeadLayout headLayout;
    /**
     * Built once by getProgressHandler and shared by every config, agreement, contract and signing
     * request.
     */
    private ResultHandler progressHandler;
    /**
     * Cached so all three layouts share one listener instance.
     */
    private UploadPicLayout.UploadListener uploadListener;
    /**
     * Shared by all layouts; createCompressListener hands out null instead when compression is off
     * on the device.
     */
    private UploadPicLayout.CompressListener compressListener;
    /**
     * Null until response 3841 arrives. The agreement link fetches the text only while this is
     * null and afterwards shows the stored value.
     */
    private String agreementUrl;
    private String contractUrl;
    /**
     * Null means no token has been requested yet. Response 2050 fills it and calls signAndGo
     * again, which then signs with it.
     */
    private String signToken;
    /**
     * Set by response 22273; showContractLink and both signing calls read it.
     */
    private EContract contract;
    private TextView hintView;

    /**
     * The boolean goes in as "isLoadLocalImg"; restoreState reads it back, and true refreshes all
     * three layouts instead of clearing the temp directory.
     */
    public static Intent createIntent(Context context, boolean fromMain) {
        Intent intent = new Intent(context, UploadImgActivity.class);
        intent.putExtra("isLoadLocalImg", fromMain);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setRightClickType(3);
        if (AppManager.getInstance().isFromMainPage()) {
            setBackType(1);
        }
        initContent(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_sfzp");
    }

    /**
     * Gives 180 on low-quality devices and 230 otherwise; initViews passes it to setMaxPicCount
     * for both card sides.
     */
    private int getPicWidth() {
        return DeviceUtil.isLowPicQuality(that) ? 180
                : 230;
    }

    /**
     * Gives 650 or 800; initViews passes it to setPicBarColor for both card sides.
     */
    private int getPicHeight() {
        return DeviceUtil.isSmallPicSize(that) ? 650
                : 800;
    }

    /**
     * Only restoreState calls this, on a fresh start with neither the intent extra nor a usable
     * saved state.
     */
    private void prepareTempDir() {
        FileUtil.clearDir(FileUtil.getTempImageDir(that));
    }

    /**
     * initViews must run before restoreState, because restoring reads the layouts and
     * agreeCheckBox. The hint request is always sent; the sign-agreement request only when the
     * device setting asks for it.
     */
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.page_upload_idcard);
        String midText = getString(R.string.page_identity_title);
        setMidText(midText);
        Analytics.getInstance(that).trackPage(null, midText);
        initViews();
        restoreState(savedInstanceState);
        requestIdcardHint();
        if (DeviceUtil.needSignAgreement(that)) {
            requestSign();
        }
    }

    /**
     * The progress dialog stays until response 22273 or an error closes it. clickReload calls this
     * again.
     */
    private void requestSign() {
        showProgressDialog(R.string.sign_deal_loading);
        int taskId = Analytics.getInstance(that).requestSignAgreement(getProgressHandler(),
                DeviceUtil.getSignAgreementParam(that));
        addTaskId(taskId);
    }

    /**
     * Asks for the single config key "idcard_tp"; reply 25345 puts a non-empty value into
     * hintView.
     */
    private void requestIdcardHint() {
        addTaskId(Analytics.getInstance(that).queryConfig(getProgressHandler(),
                new String[]{"idcard_tp"}));
    }

    private void initViews() {
        posiLayout = (UploadIdcardPoisLayout) findViewById(R.id.layout_add_pois_photo);
        negaLayout = (UploadIdcardNegaLayout) findViewById(R.id.layout_add_nega_photo);
        headLayout = (UploadIdcardHeadLayout) findViewById(R.id.layout_add_head_photo);

        // Worked out once and used for both card sides; the head layout uses fixed values instead.
        int picHeight = getPicHeight();
        int picWidth = getPicWidth();

        // Placeholder 100 must match the 100 used in onActivityResult, onSaveInstanceState,
        // refreshPic and UploadImageResultHandler; the same holds for 101 and 102 below.
        posiLayout.setPicPlaceholder(100)
                .setPicHint("temp_image_posi.jpg")
                .setMaxPicCount(picWidth).setPicTitle("6A")
                .setPicBarColor(picHeight)
                .setPicListener(createCompressListener())
                .setResultListener(createUploadListener());

        negaLayout.setPicPlaceholder(101)
                .setPicHint("temp_image_nega.jpg").setMaxPicCount(picWidth).setPicBarColor(picHeight)
                .setPicTitle("6B").setPicListener(createCompressListener())
                .setResultListener(createUploadListener());
        headLayout.setPicPlaceholder(102)
                .setPicHint("temp_image_head.jpg").setMaxPicCount(50).setPicBarColor(400)
                .setPicListener(createCompressListener()).setPicTitle("80").setHeadMode(true)
                .setResultListener(createUploadListener());

        hintView = (TextView) findViewById(R.id.upload_idcard_hint_tv);
        agreeCheckBox = (CheckBox) findViewById(R.id.zhengshucb);
        agreeCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        Logger.debug(TAG, "onCheckedChanged " + isChecked);
                        // Unticking always disables Next; ticking enables it only when
                        // checkAllPicsReady() holds.
                        if (checkAllPicsReady() && isChecked) {
                            setNextEnabled(true);
                        } else {
                            setNextEnabled(false);
                        }
                    }
                });
        nextButton = (LockableButton) findViewById(R.id.btn_next_step);
        nextButton.setLockable(false);
        // Hidden when the province setting does not require a head photo. refreshPic then skips
        // the head layout, and checkAllPicsReady ignores it.
        if (isHeadRequired()) {
            headLayout.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
        }
        // Either the whole certificate-agreement row is hidden, or a clickable link is appended to
        // its existing text.
        if (DeviceUtil.hideCertAgreement(that)) {
            findViewById(R.id.shuzizhengshu).setVisibility(View.GONE);
        } else {
            appendAgreementLink((TextView) findViewById(R.id.zhengshuTv));
        }
    }

    /**
     * Lazily creates the one listener shared by all layouts. Each upload gets its own
     * UploadImageResultHandler carrying the key, so the reply reaches the right layout.
     */
    protected UploadPicLayout.UploadListener createUploadListener() {
        if (uploadListener == null) {
            uploadListener = new UploadPicLayout.UploadListener() {

                @Override
                public int upload(int key, String path, String extInfo,
                        JSONObject param) {
                    int taskId = Analytics.getInstance(that).uploadPicture(
                            new UploadImageResultHandler(that, key), path,
                            extInfo, false, param.toString());
                    addTaskId(taskId);
                    return taskId;
                }
            };
        }
        return uploadListener;
    }

    /**
     * Returns null when compression is disabled on the device. Otherwise the shared listener shows
     * a progress dialog between the start and the end of compression.
     */
    private UploadPicLayout.CompressListener createCompressListener() {
        UploadPicLayout.CompressListener listener = null;
        if (DeviceUtil.isCompressPicEnabled(that)) {
            if (compressListener == null) {
                compressListener = new UploadPicLayout.CompressListener() {

                    @Override
                    public void onCompressStart(int key) {
                        showProgressDialog(R.string.loading_compress_img);
                    }

                    @Override
                    public void onCompressEnd(int key) {
                        dismissProgressDialog();
                    }
                };
            }
            listener = compressListener;
        }
        return listener;
    }

    /**
     * The click span covers the whole string. With agreementUrl still null, a click sends
     * requestCertProtocol, and reply 3841 stores and shows the text; later clicks show it straight
     * away.
     */
    private void appendAgreementLink(TextView textView) {
        String zhengshuStr = getResources().getString(
                R.string.zhengshu_protocol);
        SpannableString underLinespString = new SpannableString(zhengshuStr);
        underLinespString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (agreementUrl == null) {
                    showProgressDialog(R.string.sign_deal_loading);
                    Analytics.getInstance(that).requestCertProtocol(getProgressHandler());
                } else {
                    showAgreement(agreementUrl);
                }
            }
        }, 0, zhengshuStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span covers the same range, so the whole link is drawn in R.color.ff3a83d7.
        underLinespString.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.ff3a83d7)), 0, zhengshuStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(underLinespString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called on reply 22273. It makes the row visible even if initViews hid it, and appends the
     * contract name wrapped in 《 》; a name "X" becomes "《X》".
     */
    private void showContractLink() {
        TextView textView = (TextView) findViewById(R.id.zhengshuTv);
        findViewById(R.id.shuzizhengshu).setVisibility(View.VISIBLE);
        String zhengshuStr = "《" + contract.getEcontractName() + "》";
        SpannableString underLinespString = new SpannableString(zhengshuStr);
        underLinespString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The first click fetches the contract's text. Response 1793 stores it in
                // contractUrl, so later clicks show it without a request.
                if (contractUrl == null) {
                    showProgressDialog(R.string.sign_deal_loading);
                    int taskId = Analytics.getInstance(that).requestContractContent(contract,
                            getProgressHandler());
                    addTaskId(taskId);
                } else {
                    showAgreement(contractUrl);
                }
            }
        }, 0, zhengshuStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        underLinespString.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.ff3a83d7)), 0, zhengshuStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(underLinespString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Read again on every call, from the province setting.
     */
    private boolean isHeadRequired() {
        return DeviceUtil.getProvinceSetting(that).isHeadPhotoRequired();
    }

    /**
     * Three cases, in order. With the intent extra set, all three layouts refresh. Otherwise, if
     * isCollected accepts the saved state, only the keys saved as true are restored. Otherwise the
     * temp directory is cleared and Next starts disabled.
     */
    private void restoreState(Bundle savedInstanceState) {
        boolean isFromMain = getIntent().getBooleanExtra("isLoadLocalImg",
                false);
        Logger.debug(TAG, "isLoadLocalImg " + isFromMain);
        if (isFromMain) {
            refreshPic(100);
            refreshPic(101);
            refreshPic(102);
            setNextEnabled(checkAllPicsReady() && agreeCheckBox.isChecked());
        } else if (isCollected(savedInstanceState)) {
            restorePic(savedInstanceState, 100);
            restorePic(savedInstanceState, 101);
            restorePic(savedInstanceState, 102);
            setNextEnabled(checkAllPicsReady() && agreeCheckBox.isChecked());
        } else {
            prepareTempDir();
            setNextEnabled(false);
        }
    }

    /**
     * The key is the index as a string, so 100 reads "100", matching onSaveInstanceState. A null
     * bundle or a missing key restores nothing.
     */
    private void restorePic(Bundle bundle, int index) {
        if (bundle != null && bundle.getBoolean(index + ""))
            refreshPic(index);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only layouts holding an image write their key; a missing key reads as false in
        // restorePic.
        if (headLayout != null && headLayout.hasImage()) {
            Logger.debug(TAG, "onSaveInstanceState head");
            outState.putBoolean("102",
                    true);
        }
        if (posiLayout != null && posiLayout.hasImage()) {
            Logger.debug(TAG, "onSaveInstanceState posi");
            outState.putBoolean("100",
                    true);
        }
        if (negaLayout != null && negaLayout.hasImage()) {
            Logger.debug(TAG, "onSaveInstanceState nega");
            outState.putBoolean("101",
                    true);
        }
    }

    protected void setNextEnabled(boolean able) {
        if (able) {
            nextButton.enable();
        } else {
            nextButton.disable();
        }
    }

    /**
     * One instance per upload, posting to the main looper; picType is the layout key the upload
     * was started with.
     */
    class UploadImageResultHandler extends SimpleResultHandler {
        private int picType;

        public UploadImageResultHandler(Context context, int key) {
            super(context, Looper.getMainLooper());
            this.picType = key;
        }

        @Override
        public void handleMessage(int responseId, int arg, Object result) {
            // Success only ever enables Next, and only when all required photos are ready and the
            // box is ticked; it never disables it.
            if (responseId == 1282) {
                if (picType == 100) {
                    posiLayout.showSuccess();
                }
                if (picType == 101) {
                    negaLayout.showSuccess();
                }
                if (picType == 102) {
                    headLayout.showSuccess();
                }
                if (checkAllPicsReady() && agreeCheckBox.isChecked()) {
                    setNextEnabled(true);
                }
                onEventWithQsName("g_pic_upload_succ");
            }

        }

        @Override
        public boolean handleError(int errorCode, int responseId, int requestId,
                int extra, Object errorDetail) {
            // Only failures of request 5 count. With error code -6 and the device flag set, the
            // other card side is also marked failed: key 100 marks the 101 layout, and 101 or 102
            // mark the 100 layout, so a failed head photo with -6 also flags the front side.
            if (requestId == 5) {
                if (picType == 100) {
                    posiLayout.showError();
                }
                if (picType == 101) {
                    negaLayout.showError();
                }
                if (picType == 102) {
                    headLayout.showError();
                }
                if (errorCode == -6
                        && DeviceUtil.resetBothOnFileError(that)) {
                    if (picType == 100) {
                        negaLayout.showError();
                    } else {
                        posiLayout.showError();
                    }
                }
                onEventWithQsName("g_pic_upload_err");
            }
            return false;
        }
    }

    /**
     * The head layout refreshes only while it is visible, that is when isHeadRequired() held in
     * initViews.
     */
    private void refreshPic(int key) {
        if (key == 101) {
            negaLayout.refreshStatus();
        } else if (key == 100) {
            posiLayout.refreshStatus();
        } else if (key == 102) {
            if (headLayout.getVisibility() == View.VISIBLE)
                headLayout.refreshStatus();
        }
    }

    @Override
    protected void clickLeftLayout() {
        super.clickLeftLayout();
        onEventWithQsName("g_click_sfzp_btn_back");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (R.id.btn_next_step == view.getId()) {
            onNextClicked();
            onEventWithQsName("g_click_sfzp_btn_next");
        }
    }

    private void showAgreement(String url) {
        ConfirmDialog dialog = new ConfirmDialog(that);
        dialog.setContentText(url);
        dialog.show();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Codes 100 to 102 go to their layouts; any other code is left to the base class.
        if (reqCode == 101) {
            negaLayout.onPicResult(resultCode, data);
        } else if (reqCode == 100) {
            posiLayout.onPicResult(resultCode, data);
        } else if (reqCode == 102) {
            headLayout.onPicResult(resultCode, data);
        }
    }

    /**
     * Checks run in this order: photos ready, then box ticked, then sign or go. In the else branch
     * isHeadMissing() can only hold when the head photo is required, because with it optional both
     * sides present would already pass checkAllPicsReady().
     */
    protected void onNextClicked() {
        if (checkAllPicsReady()) {
            if (agreeCheckBox.isChecked()) {
                if (DeviceUtil.needSignAgreement(that)) {
                    signAndGo();
                } else {
                    goNext();
                }
            } else {
                scrollToBottom();
                toast(R.string.toast_please_agree);
            }
        } else {
            if (isHeadMissing())
                scrollToBottom();
            toast(R.string.pic_not_all_set);
        }
    }

    /**
     * Uses the router's next page when the router is enabled and has one; otherwise goPopNextCls.
     * This page is not finished here.
     */
    protected void goNext() {
        PageRouter router = PageRouter.getInstance();
        if (router.isEnabled()) {
            Class<?> cls = router.getNextClass(that, getClass());
            if (cls != null) {
                goTo(cls);
                return;
            }
        }
        goPopNextCls();
    }

    /**
     * In token mode the first call only requests a token, and reply 2050 calls this again to sign.
     * Contract mode signs at once. Replies 2051 or 24577 close the dialog and call goNext.
     */
    private void signAndGo() {
        showProgressDialog(R.string.signing_econ);
        if (DeviceUtil.isTokenSign(that)) {
            if (signToken == null) {
                int taskId = Analytics.getInstance(that).requestSignToken(getProgressHandler());
                addTaskId(taskId);
            } else {
                signWithToken();
            }
        } else if (DeviceUtil.isContractSign(that)) {
            signWithContract();
        }
    }

    private void signWithToken() {
        addTaskId(Analytics.getInstance(that).signContractWithToken(contract, signToken,
                getProgressHandler()));
    }

    private void signWithContract() {
        addTaskId(Analytics.getInstance(that).signContract(contract, getProgressHandler()));
    }

    protected ResultHandler getProgressHandler() {
        if (progressHandler == null) {
            progressHandler = new SimpleResultHandler(that, Looper.getMainLooper()) {

                @Override
                public void handleMessage(int responseId, int arg,
                        Object result) {
                    // 3841 stores the certificate agreement's text and 1793 the contract's, each
                    // before showing it. Later clicks on the same link reuse it.
                    if (responseId == 3841) {
                        dismissProgressDialog();
                        if (result instanceof AgreementInfo) {
                            AgreementInfo comm = (AgreementInfo) result;
                            agreementUrl = comm.getUrl();
                            showAgreement(agreementUrl);
                        }
                    } else if (responseId == 22273) {
                        dismissProgressDialog();
                        if (result instanceof EContract) {
                            contract = (EContract) result;
                            showContractLink();
                        } else {
                            toast(R.string.get_kh_agreement_failed);
                            showErrorPager(result);
                        }
                    } else if (responseId == 1793) {
                        dismissProgressDialog();
                        if (result instanceof String) {
                            contractUrl = (String) result;
                            showAgreement(contractUrl);
                        }
                    } else if (responseId == 2050) {
                        // Stored before re-entering signAndGo, so the second pass takes the
                        // signWithToken branch.
                        signToken = result.toString();
                        if (signToken == null) {
                            signToken = "";
                        }
                        signAndGo();
                    } else if (responseId == 2051 || responseId == 24577) {
                        dismissProgressDialog();
                        goNext();
                    } else if (responseId == 25345) {
                        // Reply 25345 carries a map; an empty or missing "idcard_tp" keeps the
                        // hint text from the layout.
                        if (result instanceof HashMap<?, ?>) {
                            String tp = (String) ((HashMap<?, ?>) result)
                                    .get("idcard_tp");
                            if (!TextUtils.isEmpty(tp)) {
                                hintView.setText(tp);
                            }
                        }
                    }
                }

                @Override
                public boolean handleError(int errorCode, int responseId,
                        int requestId, int extra, Object errorDetail) {
                    // Every error closes the progress dialog; only request 87 also opens the error
                    // page.
                    dismissProgressDialog();
                    if (requestId == 87) {
                        showErrorPager(errorDetail);
                    }
                    return false;
                }

            };
        }
        return progressHandler;
    }

    @Override
    protected void clickReload() {
        // Sends the sign-agreement request again after the base reload handling.
        super.clickReload();
        requestSign();
    }

    /**
     * The null checks make this return false before initViews has run.
     */
    protected boolean checkAllPicsReady() {
        if (isHeadRequired()) {
            return posiLayout != null && posiLayout.hasImage()
                    && negaLayout != null && negaLayout.hasImage()
                    && headLayout != null && headLayout.hasImage();
        } else {
            return posiLayout != null && posiLayout.hasImage()
                    && negaLayout != null && negaLayout.hasImage();
        }
    }

    private boolean isHeadMissing() {
        return posiLayout != null && posiLayout.hasImage() && negaLayout != null
                && negaLayout.hasImage() && headLayout != null && !headLayout.hasImage();
    }

    private void scrollToBottom() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Scrolls to a y equal to the ScrollView's own height, which moves the content down toward
        // the checkbox and Next.
        scrollView.smoothScrollTo(0, scrollView.getHeight());
    }

}
