/*
 * Collects one passport image through an UploadPicLayout with request code 104. The next button
 * starts locked and registers this activity for clicks. onClick moves on with goPopNextCls only
 * once the layout has an image. In single-step mode, back offers to return to the main page;
 * otherwise it reopens the previous routed page when that page is not alive, then finishes.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.view.uploadimg.UploadPicLayout;

public class UploadPassportActi extends BaseActivity {

    private LockableButton nextButton;

    UploadPicLayout picLayout;

    private UploadPicLayout.ImageSelectListener createUploadListener() {
        return new Ja(this);
    }

    @Override
    public void clickBack() {
        if (ConfigManager.getInstance().isSingleStep()) {
            showGoMainPageDialog();
        } else {
            PageRouter router = PageRouter.getInstance(that);
            Class to = router.getPrevPage(UploadPassportActi.class);
            // The previous page is started only when it exists and ActivityMgr has no live
            // instance of it, so no duplicate is stacked.
            if(to != null && !ActivityMgr.getInstance().existActi(to.getName())) {
                goTo(to);
            }
            finish();
        }
    }

    protected void init(Bundle savedInstanceState) {
        setContentView(2131296401);
        setMidText(2131493395);
        setRightClickType(3);

        picLayout = (UploadPicLayout) findViewById(2131166040);
        picLayout.setRequestCode(104)
                .setFileName("temp_image_passport.jpg")
                .setImageType("6A").setMaxHeight(230).setMaxWidth(800).
                setStateListener(null)
                .setImageSelectListener(createUploadListener());

        nextButton = (LockableButton) findViewById(2131165279);
        // The listener is set here so that clicks reach onClick below.
        nextButton.setOnClickListener(this);
        setNextEnabled(false);

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the single layout, whatever the requestCode.
        picLayout.onActivityResult(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (2131165279 == v.getId()) {
            // Without an image, only a toast appears and the page stays open.
            if (!picLayout.hasImage()) {
                toast(2131493419);
            } else {
                goPopNextCls();
                finish();
            }
        }
    }

    protected void setNextEnabled(boolean enable) {
        if (enable) {
            nextButton.release();
        } else {
            nextButton.lock();
        }
    }
}
