/*
 * Runs a single-photo passport upload page that works like the head-photo page, using index 104
 * and a passport-specific upload call. initView builds the UploadPicLayout, photo results from
 * onActivityResult are passed to it, and its upload listener sends the file through
 * Analytics.uploadPassportPicture. Reply 1283 marks success and sets Next from
 * picLayout.isProgressing(); any error clears the picture and disables Next. Back and left-button
 * taps leave only when the base activity reports no progress.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.base.net.handler.SimpleResultHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.view.UploadPicLayout;

import org.json.JSONObject;

/**
 * 上传护照
 */
public class UploadPassportActi extends BaseActivity{
    private UploadPicLayout picLayout;
    private LockableButton nextButton;

    /**
     * Builds a new listener per call; initContent calls it once. The task id is registered with
     * addTaskId and returned to the layout.
     */
    private UploadPicLayout.UploadListener createUploadListener(){
        return new UploadPicLayout.UploadListener(){
            @Override
            public int upload(final int key, String path, String extInfo, JSONObject param){
                int taskId = Analytics.getInstance(that).uploadPassportPicture(new SimpleResultHandler(that){
                    @Override
                    public void handleMessage(final int responseId, final int arg, final Object result){
                        // Only response 1283 is handled; Next follows picLayout.isProgressing()
                        // after onUploadSuccess.
                        if(responseId == 1283){
                            picLayout.onUploadSuccess();
                            setNextEnabled(picLayout.isProgressing());
                        }
                    }

                    @Override
                    public boolean handleError(int errorCode, int responseId, int requestId, int extra, Object errorDetail){
                        // Unlike the head and ID-card pages, there is no request-id check: every
                        // error resets the layout and disables Next, then the base handler's
                        // result is returned.
                        picLayout.onUploadFailed();
                        picLayout.reset();
                        setNextEnabled(false);
                        return super.handleError(errorCode, responseId, requestId, extra, errorDetail);
                    }
                }, path, extInfo, param.toString());
                addTaskId(taskId);
                return taskId;
            }
        };
    }

    /**
     * From the main page a dialog is shown instead of leaving. Otherwise the previous page is
     * started only if it is not already on ActivityStack, and this page finishes either way.
     */
    private void exitPage() {
        if (AppManager.getInstance().isFromMainPage()) {
            showGoMainPageDialog();
        } else {
            Class cls = PageRouter.getInstance(that).getPreviousClass(getClass());
            if ((cls != null) && !ActivityStack.getInstance().containsActivity(cls.getName())) {
                goTo(cls);
            }
            finish();
        }
    }

    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.page_upload_passport);
        setMidText(R.string.page_upload_passport_title);
        setRightClickType(3);
        picLayout = (UploadPicLayout)findViewById(R.id.view_passport);
        // Index 104 is the only index on this page; onActivityResult forwards every result to this
        // layout whatever the request code.
        picLayout.setIndex(104)
                .setTempFileName("temp_image_passport.jpg")
                .setImageNo("6A")
                .setQuality(230)
                .setMaxSize(800)
                .setCompressListener(null)
                .setUploadListener(createUploadListener());
        nextButton = (LockableButton)findViewById(R.id.btn_next_step);
        // The click listener is set here explicitly, so onClick receives Next taps.
        nextButton.setOnClickListener(this);
        setNextEnabled(false);
    }

    @Override
    protected void clickLeftLayout(){
        // The empty branch ignores left-button taps while a request is in progress.
        if(isProgressIng()){

        }else{
            exitPage();
        }
    }

    protected void setNextEnabled(boolean able){
        if(able){
            nextButton.enable();
        }else{
            nextButton.disable();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState){
        super.initView(savedInstanceState);
        initContent(savedInstanceState);
    }

    @Override
    public void onBackPressedAction(){
        // While the base activity reports progress, the back press does nothing.
        if(!isProgressIng()){
            exitPage();
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        if (R.id.btn_next_step == view.getId()) {
            // Advances only when the layout reports isProgressing(); otherwise a toast says the
            // picture is not ready, and the page stays.
            if(!picLayout.isProgressing()){
                toast(R.string.pic_not_all_set);
            }else{
                goPopNextCls();
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        picLayout.onActivityResult(resultCode, data);
    }
}
