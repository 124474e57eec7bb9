/*
 * Collects the ID card front and back, plus an optional head photo. Each image has its own layout,
 * keyed by request codes 100, 101 and 102, and the agreement checkbox must be ticked before moving
 * on. init reads headPicRequired before initLayouts uses it, then restoreState locks any layouts
 * that already hold images. Submitting either signs the e-contract or calls startUpload, which may
 * first request an identity check; these requests share one lazily created AccountRequest.
 * UploadImgHandler reacts per picture index: it unlocks the matching layout on opcode 1282 and
 * calls retry on status 5 errors.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.common.CipherProvider;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import com.evtanix.plat.kaihu.manager.record.ActivityRecord;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.CheckBoxClickableSpan;
import com.evtanix.plat.kaihu.view.NoticeDialog;
import com.evtanix.plat.kaihu.view.uploadimg.UploadIdcardHeadLayout;
import com.evtanix.plat.kaihu.view.uploadimg.UploadIdcardNegaLayout;
import com.evtanix.plat.kaihu.view.uploadimg.UploadIdcardPoisLayout;
import com.evtanix.plat.kaihu.view.uploadimg.UploadPicLayout;

import lib.net.core.callback.AccountRequest;
import lib.net.core.callback.InfoRequest;

public class UploadImgActivity extends BaseActivity {

    static final String TAG = "UploadImgActivity";

    protected LockableButton nextButton;

    private CheckBoxClickableSpan agreementCheckBox;

    private UploadIdcardPoisLayout posiLayout;

    private UploadIdcardNegaLayout negaLayout;


    private UploadIdcardPoisLayout.OcrCallback posiListener;
    private UploadIdcardHeadLayout headLayout;

    String contractText;
    /**
     * Read by submitContract and showAgreement; neither method assigns it.
     */
    EContract contract;
    /**
     * Read once in init; initLayouts passes it to setAutoLock on the front and back layouts only.
     */
    private boolean headPicRequired;
    /**
     * Shared by the ID info, contract-signing and identity-check requests.
     */
    private AccountRequest mHandler;

    private boolean shouldShowHeadPic() {
        return UserInfoManager.getConfig(that).isShowKhHeadpic();
    }

    private UploadPicLayout.StateListener picListener;

    /**
     * restoreState calls this only when neither local images nor saved upload flags apply.
     */
    private void clearCacheFiles() {
        FileUtils.deleteDir(FileUtils.getImageDir(that));
    }

    private void fetchUploadInfo() {
        showProgressDialog(2131493566);
        addTaskId(AccountManager2.getInstance(that).requestIdcardInfo(
                getUploadHandler()));
    }

    private void submitContract() {
        showProgressDialog(2131493569);
        addTaskId(AccountManager2.getInstance(that).signEContract(contract, getUploadHandler()));
    }


    /**
     * 裁剪图片的大小
     */
    private int getPicSize() {
        // Max height for both ID card layouts: 180 when the small-height option is on, otherwise
        // 230.
        return AccountManager.useSmallPicHeight(that) ?
                180 : 230;
    }

    private int getPicMaxSide() {
        // Max width for both ID card layouts: 650 when the low-width option is on, otherwise 800.
        return AccountManager.useLowPicWidth(that) ?
                650 :
                800;
    }

    private UploadPicLayout.StateListener getPicListener() {
        // Returns null when the option is off, so the ID layouts get no state listener. Otherwise,
        // one Ea instance is shared by both layouts.
        if (!AccountManager.needPicStateListener(that)) {
            return null;
        }
        if (picListener == null) {
            picListener = new Ea(this);

        }
        return picListener;
    }

    /**
     * 初始化三个图片上传layout
     */
    private void initLayouts() {
        posiLayout = (UploadIdcardPoisLayout) findViewById(2131165510);
        negaLayout = (UploadIdcardNegaLayout) findViewById(2131165509);
        headLayout = (UploadIdcardHeadLayout) findViewById(2131165508);

        // The front and back share these limits, while the head layout uses fixed values of 400 by
        // 50.
        final int maxSide = getPicMaxSide();
        final int maxSize = getPicSize();

        posiLayout.setRequestCode(100)
                .setFileName("temp_image_posi.jpg").setMaxHeight(maxSize)
                .setImageType("6A")
                .setMaxWidth(maxSide)
                .setStateListener(getPicListener())
                .setAutoLock(headPicRequired)
                .setOcrCallback(getPosiListener());
        negaLayout.setRequestCode(101)
                .setFileName("temp_image_nega.jpg").setMaxHeight(maxSize)
                .setMaxWidth(maxSide).setImageType("6B")
                .setAutoLock(headPicRequired)
                .setStateListener(getPicListener())
                .setOcrCallback(getPosiListener());
        headLayout.setRequestCode(102).setFileName("temp_image_head.jpg")
                .setMaxHeight(50).setMaxWidth(400)
                .setStateListener(null).setImageType("80").setOcr(true)
                .setOcrCallback(getPosiListener());


        TextView picTipText = (TextView) findViewById(2131166016);
        String tipText = CipherProvider.getString(that, "idcard_tp", "");
        // A non-empty tip stored under idcard_tp replaces the layout's default tip text.
        if (!TextUtils.isEmpty(tipText)) {
            picTipText.setText(tipText);
        }

        agreementCheckBox = (CheckBoxClickableSpan) findViewById(2131166066);
        agreementCheckBox.setOnCheckedChangeListener(new Ca(this));

        nextButton = (LockableButton) findViewById(2131165279);
        nextButton.setSupportLock(false);

        if (shouldShowHeadPic()) {
            headLayout.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
        }
        // The default agreement link is set only when the checkbox stays visible; showAgreement
        // can later replace it with the contract name.
        if (AccountManager.hideAgreementCheckBox(that)) {
            agreementCheckBox.setVisibility(View.GONE);
        } else {
            showAgreementLink();
        }

        // With this option, the user must tick the box again every time the page is built.
        if (AccountManager.resetAgreementCheck(that)) {
            agreementCheckBox.setChecked(false);
        }
    }

    /**
     * 身份证正反面已上传而头像尚未上传
     */
    private boolean areIdcardPicsReady() {
        // onSubmitClick uses this to scroll down when only the head photo is missing.
        return posiLayout != null && posiLayout.isUploaded()
                && negaLayout != null
                && negaLayout.isUploaded()
                && headLayout != null && !headLayout.isUploaded();
    }

    /**
     * 进入下一个页面
     */
    final void goNextPage() {
        // When a recorded activity stack names a page after this one, that page opens and
        // goPopNextCls is skipped.
        if (AccountManager.resetAgreementCheck(that)) {
            agreementCheckBox.setChecked(false);
        }
        ActivityRecord stack = ActivityRecord.getInstance();
        if (stack.hasRecord()) {
            Class clazz = stack.getNextPage(that,UploadImgActivity.class);
            if (clazz != null) {
                goTo(clazz);
                return;
            }
        }
        goPopNextCls();
    }


    final void showAgreement() {
        agreementCheckBox.setVisibility(View.VISIBLE);
        // Wraps the contract name in 《》 brackets, e.g. a contract named X shows as 《X》.
        String str = "《" + contract.getEcontractName() + "》";
        agreementCheckBox.setLinkText(str,
                new Ga(this));
    }

    private void showAgreementLink() {
        String str = getResources().getString(2131493769);
        agreementCheckBox.setLinkText(str, new Fa(this));
    }

    private void scrollToBottom() {
        ScrollView sv = (ScrollView) findViewById(2131165754);
        // Targets y equal to the view's height; ScrollView clamps the offset to its scrollable
        // range.
        sv.smoothScrollTo(0, sv.getHeight());
    }

    protected boolean checkAllPicsUploaded() {
        final boolean allReadyWithoutHead = posiLayout != null && posiLayout.isUploaded()
                && negaLayout != null
                && negaLayout.isUploaded();

        final boolean allReadyWithHead = allReadyWithoutHead
                && headLayout != null && headLayout.isUploaded();


        // The head photo counts only when the config shows it. For example, with it hidden,
        // uploaded front and back are enough even if the head layout is empty.
        return shouldShowHeadPic() ? allReadyWithHead : allReadyWithoutHead;
    }

    @Override
    public void clickBack() {
        onEventWithQsName("g_click_sfzp_btn_back");
        super.clickBack();
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        // Repeats the ID info request after the base reload handling.
        fetchUploadInfo();
    }

    protected void init(Bundle savedInstanceState) {
        setContentView(2131296400);
        String title = getString(2131493393);
        setMidText(title);
        // Must be set before initLayouts, which reads it.
        headPicRequired = ConfigManager.getInstance().isHeadPicRequired(that);

        AccountManager2.getInstance(that).recordPage(null, title);

        initLayouts();
        restoreState(savedInstanceState);

        // When no contract is needed, no request is sent and the page works offline until upload.
        if (AccountManager.needIdcardContract(that)) {
            fetchUploadInfo();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setRightClickType(3);
        if (ConfigManager.getInstance().isSingleStep()) {
            // In single-step mode, the back type is switched before init builds the page.
            setBackType(1);
        }
        init(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each result to the layout whose request code started it; other codes are ignored.
        if (requestCode == 101) {
            negaLayout.onActivityResult(resultCode, data);
        } else if (requestCode == 100) {
            posiLayout.onActivityResult(resultCode, data);
        } else if(requestCode == 102) {
            headLayout.onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (2131165279 == v.getId()) {
            onSubmitClick();
            onEventWithQsName("g_click_sfzp_btn_next");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        onEventWithQsName("g_page_sfzp");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only uploaded layouts are saved, as true booleans keyed by the request code as text,
        // e.g. "100". restorePic reads the same keys.
        if (headLayout != null && headLayout.isUploaded()) {
            Logger.debug(TAG, "onSaveInstanceState head");
            outState.putBoolean("102", true);
        }
        if (posiLayout != null && posiLayout.isUploaded()) {
            Logger.debug(TAG, "onSaveInstanceState posi");
            outState.putBoolean("100", true);
        }
        if (negaLayout != null && negaLayout.isUploaded()) {
            Logger.debug(TAG, "onSaveInstanceState nega");
            outState.putBoolean("101", true);
        }
    }

    final void showMessageDialog(String errorMsg) {
        NoticeDialog dialog = new NoticeDialog(that);
        dialog.setMessage(errorMsg);
        dialog.show();
    }

    protected void onSubmitClick() {
        // Order of checks: all required pictures, then the checkbox, then whether the contract
        // must be signed. For example, with front and back uploaded but the box unticked, the page
        // scrolls down and shows a toast.
        if (checkAllPicsUploaded()) {
            if (agreementCheckBox.isChecked()) {
                if (AccountManager.needIdcardContract(that)) {
                    submitContract();
                } else {
                    startUpload();
                }
            } else {
                scrollToBottom();
                toast(2131493700);
            }
        } else {
            // Scrolls only when front and back are uploaded but the head photo is not; the toast
            // shows in every incomplete case.
            if (areIdcardPicsReady()) {
                scrollToBottom();
            }
            toast(2131493419);
        }
    }

    protected AccountRequest getUploadHandler() {
        if (mHandler == null) {
            // Bound to the main looper so replies are handled on the UI thread.
            mHandler = new Ha(this, that, Looper.getMainLooper());
        }
        return mHandler;
    }

    protected void startUpload() {

        // An identity check is sent only in single-step mode, when it is needed, and when the
        // router lacks IdentityConfirmActi; otherwise the flow moves straight to the next page.
        if (ConfigManager.getInstance().isSingleStep() && AccountManager.needIdentityCheck(that)
                && !PageRouter.getInstance(that).containsPage(IdentityConfirmActi.class)) {
            showProgressDialog(2131493283);
            addTaskId(AccountManager2.getInstance(that).checkIdentity(getUploadHandler(), true));
        } else {
            goNextPage();
        }
    }

    public static Intent newIntent(Context context, boolean isLoadLocalImg) {
        Intent intent = new Intent(context, UploadImgActivity.class);
        intent.putExtra("isLoadLocalImg", isLoadLocalImg);
        return intent;
    }

    private void restoreState(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean isLoadLocalImg = intent.getBooleanExtra("isLoadLocalImg", false);
        Logger.debug(TAG, "isLoadLocalImg " + isLoadLocalImg);
        // Three start paths. With local images, all layouts are locked. When isCollected returns
        // true, only the layouts flagged in the saved state are locked. Otherwise, the image
        // directory is cleared and next stays locked.
        if (isLoadLocalImg) {
            showLoadedPic(100);
            showLoadedPic(101);
            showLoadedPic(102);
            setNextEnabled(checkAllPicsUploaded() && agreementCheckBox.isChecked());
        } else if (isCollected(savedInstanceState)) {
            restorePic(savedInstanceState, 100);
            restorePic(savedInstanceState, 101);
            restorePic(savedInstanceState, 102);
            setNextEnabled(checkAllPicsUploaded() && agreementCheckBox.isChecked());
        } else {
            clearCacheFiles();
            setNextEnabled(false);
        }
    }

    private void restorePic(Bundle savedInstanceState, int requestCode) {
        // Tolerates a null bundle; a missing key reads as false.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean(requestCode + "")) {
            showLoadedPic(requestCode);
        }
    }

    protected void setNextEnabled(boolean enable) {
        if (enable) {
            nextButton.release();
        } else {
            nextButton.lock();
        }
    }

    private void showLoadedPic(int requestCode) {
        if (requestCode == 101) {
            negaLayout.lockAction();
        } else if (requestCode == 100) {
            posiLayout.lockAction();
        } else if (requestCode == 102 && headLayout.getVisibility() == View.VISIBLE) {
            headLayout.lockAction();
        }
    }

    protected UploadIdcardPoisLayout.OcrCallback getPosiListener() {
        if (posiListener == null) {
            posiListener = new Da(this);
        }
        return posiListener;
    }

    /**
     * One instance per picture index, so replies update only the matching layout.
     */
    class UploadImgHandler extends InfoRequest {
        private int picIndex;

        public UploadImgHandler(Context context, int picIndex) {
            super(context, Looper.getMainLooper());
            this.picIndex = picIndex;
        }

        @Override
        public boolean handleError(int errorCode, int opcode, int status, int tag, Object data) {
            // With status 5, the layout for this index is retried. In strict mode, errorCode -6
            // also retries the opposite ID side: back for 100, front for any other index,
            // including 102. It always returns false.
            if (status == 5) {
                if (picIndex == 100) {
                    posiLayout.retry();
                }
                if (picIndex == 101) {
                    negaLayout.retry();
                }
                if (picIndex == 102) {
                    headLayout.retry();
                }
                if (errorCode == -6 && AccountManager.isStrictMode(that)) {
                    if (picIndex == 100) {
                        negaLayout.retry();
                    } else {
                        posiLayout.retry();
                    }
                }
                onEventWithQsName("g_pic_upload_err");
            }
            return false;
        }

        @Override
        public void handleMessage(int opcode, int status, Object data) {
            if (opcode == 1282) {
                if (picIndex == 100) {
                    posiLayout.unlockAction();
                }
                if (picIndex == 101) {
                    negaLayout.unlockAction();
                }
                if (picIndex == 102) {
                    headLayout.unlockAction();
                }
                // Enables next only when every required picture is in and the box is already
                // ticked; otherwise the button stays as it was.
                if (checkAllPicsUploaded()) {
                    reportKhStep("send_pic");
                    if (agreementCheckBox.isChecked()) {
                        setNextEnabled(true);
                    }
                }
                onEventWithQsName("g_pic_upload_succ");
            }
        }
    }
}
