/*
 * Runs a single-photo upload page for a head picture before the account-opening flow moves on.
 * initView sets up one UploadPicLayout and gives it an upload listener; photo results from
 * onActivityResult go back to that layout, which calls the listener to send the file through
 * Analytics. The reply handler updates the layout and the Next button, and the button's click
 * moves forward only when the layout reports isProgressing(). Back and left-button taps leave the
 * page only while the base activity reports no progress.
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
 * 上传头像
 */
public class UploadHeadActi extends BaseActivity{
    /**
     * Starts disabled in initLayout; only the upload handlers change it, through setNextEnabled.
     */
    private LockableButton nextButton;
    private UploadPicLayout picLayout;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initLayout();
    }

    protected void initLayout() {
        setContentView(R.layout.page_upload_head);
        setMidText(R.string.page_upload_head_title);
        setRightClickType(3);
        picLayout = (UploadPicLayout) findViewById(R.id.view_head);
        // Index 102 is what the listener callbacks below receive. No compress listener is passed,
        // so this page shows no compression dialog of its own.
        picLayout.setIndex(102)
                .setTempFileName("temp_image_head.jpg")
                .setQuality(50)
                .setMaxSize(400)
                .setImageNo("80")
                .setActionListener(new UploadPicLayout.PicActionListener() {
                    @Override
                    public void onClick(int index) {
                        // Only the tap is logged; camera, album and other choices are left to the
                        // layout.
                        onEventWithQsName("g_click_sctx_mgtx");
                    }

                    @Override
                    public void onCameraSelected(int index) {
                    }

                    @Override
                    public void onAlbumSelected(int index) {
                    }

                    @Override
                    public void onOtherSelected(int index) {
                    }
                })
                .setCompressListener(null)
                .setTakePhotoApp(true)
                .setUploadListener(createUploadListener());
        nextButton = (LockableButton) findViewById(R.id.btn_next_step);
        setNextEnabled(false);
    }

    /**
     * Builds a new listener on each call; initLayout calls it once.
     */
    private UploadPicLayout.UploadListener createUploadListener(){
        return new UploadPicLayout.UploadListener(){
            @Override
            public int upload(final int key, String path, String extInfo, JSONObject param){
                // The task id is registered with addTaskId so the base activity tracks the
                // request, and it is also returned to the layout.
                int taskId = Analytics.getInstance(that).uploadPicture(new SimpleResultHandler(that){
                    @Override
                    public void handleMessage(final int responseId, final int arg, final Object result){
                        // Only response 1282 is acted on. Next follows picLayout.isProgressing()
                        // after onUploadSuccess rather than being forced on.
                        if(responseId == 1282){
                            picLayout.onUploadSuccess();
                            setNextEnabled(picLayout.isProgressing());
                            onEventWithQsName("g_pic_upload_succ");
                        }
                    }

                    @Override
                    public boolean handleError(int errorCode, int responseId, int requestId, int extra, Object errorDetail){
                        // Only failures for request id 5 clear the picture and disable Next;
                        // errors for other requests leave the page as it is.
                        if(requestId == 5){
                            picLayout.onUploadFailed();
                            picLayout.reset();
                            setNextEnabled(false);
                            onEventWithQsName("g_pic_upload_err");
                        }
                        return false;
                    }
                }, path, extInfo, true, param.toString());
                addTaskId(taskId);
                return taskId;
            }
        };
    }

    @Override
    public void onResume(){
        super.onResume();
        onEventWithQsName("g_page_sctx");
    }

    @Override
    public void onBackPressedAction(){
        // While the base activity reports progress, the back press does nothing.
        if(!isProgressIng()){
            exitPage();
        }
    }

    @Override
    protected void clickLeftLayout(){
        // The empty branch ignores left-button taps while a request is in progress.
        if(isProgressIng()){
        }else{
            exitPage();
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        if (R.id.btn_next_step == view.getId()) {
            // Checks the layout state again here, so this click advances only when the layout
            // reports isProgressing(). The click event is logged either way.
            if(!picLayout.isProgressing()){
                toast(R.string.pic_not_all_set);
            }else{
                goPopNextCls();
                finish();
            }
            onEventWithQsName("g_click_sctx_mgtx_btn_next");
        }
    }

    protected void setNextEnabled(boolean able) {
        if (able) {
            nextButton.enable();
        } else {
            nextButton.disable();
        }
    }

    private void exitPage() {
        // When started from the main page, a dialog is shown and the page stays open. Otherwise
        // the previous page from PageRouter is started only if it is not already on ActivityStack,
        // which avoids a second copy, and this page finishes either way.
        if (AppManager.getInstance().isFromMainPage()) {
            showGoMainPageDialog();
        } else {
            Class cls = PageRouter.getInstance(that).getPreviousClass(getClass());
            if ((cls != null) && !ActivityStack.getInstance().containsActivity(cls.getName())) {
                goTo(cls);
            }
            finish();
        }
        onEventWithQsName("g_click_sctx_mitx_btn_back");
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The request code is ignored: every result goes to the single picture layout.
        picLayout.onActivityResult(resultCode, data);
    }
}
