/*
 * Collects a head photo through one UploadPicLayout with request code 102. The next button starts
 * locked, and onClick moves on with goPopNextCls only once the layout holds an image. In
 * single-step mode, back offers to return to the main page; otherwise it reopens the previous
 * routed page when that page is not already alive.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.view.uploadimg.UploadPicLayout;

public class UploadHeadActi extends BaseActivity {

    private LockableButton nextButton;

    UploadPicLayout picLayout;

    /**
     * The previous page is started only if PageRouter returns one and ActivityMgr has no live
     * instance of it. This avoids stacking a second copy. The activity finishes either way.
     */
    private void handleBack() {
        if (ConfigManager.getInstance().isSingleStep()) {
            showGoMainPageDialog();
        } else {
            PageRouter router = PageRouter.getInstance(that);
            Class to = router.getPrevPage(UploadHeadActi.class);
            if(to != null && !ActivityMgr.getInstance().existActi(to.getName())) {
                goTo(to);
            }
            finish();
        }
        onEventWithQsName("g_click_sctx_mitx_btn_back");
    }

    @Override
    public void clickBack() {
        handleBack();
    }

    protected void init() {
        setContentView(2131296399);
        setMidText(2131493394);
        setRightClickType(3);

        AccountManager2.getInstance(that).recordPage(null,
                getString(2131492877));

        picLayout = (UploadPicLayout) findViewById(2131166034);
        // This request code and file name are the ones UploadImgActivity also uses for its head
        // layout; no state listener is attached.
        picLayout.setRequestCode(102)
                .setFileName("temp_image_head.jpg").setMaxHeight(50)
                .setMaxWidth(400).setImageType("80").
                setActionListener(new za(this))
                .setStateListener(null)
                .setOcr(true)
                .setImageSelectListener(createUploadListener());

        nextButton = (LockableButton) findViewById(2131165279);
        // Starts locked; onClick checks hasImage independently of this lock.
        setNextEnabled(false);
    }

    private UploadPicLayout.ImageSelectListener createUploadListener() {
        return new Ba(this);
    }

    protected void setNextEnabled(boolean enable) {
        if (enable) {
            nextButton.release();
        } else {
            nextButton.lock();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without checking requestCode, since this page has a single
        // upload layout.
        picLayout.onActivityResult(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (2131165279 == v.getId()) {
            // Without an image, only a toast appears and the page stays; the click event is sent
            // in both cases.
            if (!picLayout.hasImage()) {
                toast(2131493419);
            } else {
                reportKhStep("avatar");
                goPopNextCls();
                finish();
            }
            onEventWithQsName("g_click_sctx_mgtx_btn_next");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_sctx");
    }
}
