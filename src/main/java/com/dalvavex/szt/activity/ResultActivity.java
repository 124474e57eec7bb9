/*
 * Shows the outcome of live identification. On success it deletes the cached live photo file and
 * uploads a new one through Analytics; on failure it only shows failure text. A lazily created
 * handler receives the upload result: message 769 records status "1" and moves on, while errors
 * show a reload page whose button repeats the upload. Closing the screen releases the native
 * library initialised in LivingBerforActi.
 */
package com.dalvavex.szt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.base.lib.task.SimpleTaskHandler;
import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.util.FileUtil;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.File;

public class ResultActivity extends BaseActivity {

    private static final String IS_SUCC = "isSucc";

    public static Intent getIntent(Context context, boolean isSucc) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra(IS_SUCC, isSucc);
        return intent;
    }

    private TaskHandler mHandler;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setContentView(R.layout.activity_result);
        setMidText(R.string.title_activity_result);
        setRightClickType(3);

        // Deleting the file from getFileByType(that, 102) makes LivePhotoTask, which reuses that
        // file when present, build a fresh photo from the native library.
        File file = FileUtil.getFileByType(that, 102);
        if (file.exists()) {
            file.delete();
        }

        // A missing extra counts as success, because the default is true.
        if (getIntent().getBooleanExtra(IS_SUCC, true)) {

            // 上传照片到后台
            uploadPhoto();

        } else {
            // 显示错误信息
            showError();
        }

    }

    /**
     * 上传照片
     */
    private void uploadPhoto() {
        Analytics analytics = Analytics.getInstance(that);
        String taskId = analytics.uploadLivePhoto(getTaskHandler());
        addTaskId(taskId);
    }

    private TaskHandler getTaskHandler() {

        // Created once and reused, so uploads repeated by reload report to the same handler.
        if (mHandler == null) {
            mHandler = new SimpleTaskHandler(that) {

                @Override
                public void handleMessage(int msgWhat, int msgArg1, Object msgObj) {

                    // 769 is the message LivePhotoTask posts after a successful upload response;
                    // other messages are ignored here.
                    if (msgWhat == 769) {

                        Analytics analytics = Analytics.getInstance(that);
                        analytics.updateStatus(null, "1", "");

                        goPopNextCls(LivingBerforActi.class);
                        finish();
                    }
                }

                @Override
                public void handleError(int msgWhat, int msgArg1, Object msgObj) {
                    super.handleError(msgWhat, msgArg1, msgObj);

                    showErrorPager(that.getString(R.string.live_photo_fail));
                }
            };
        }

        return mHandler;
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        dismissProgressDialog();
        uploadPhoto();
    }

    @Override
    public void finish() {
        super.finish();
        // unInit runs after the activity is finished, closing the native session opened by Init in
        // LivingBerforActi.clickStartBtn.
        InvokeSoLib.getInstance().unInit();
    }

    /**
     * 显示错误信息
     */
    private void showError() {
        TextView resultTxt = (TextView) findViewById(R.id.auth_result);
        TextView infoTxt = (TextView) findViewById(R.id.auth_result_description);

        resultTxt.setText(R.string.label_result_fail);
        infoTxt.setText(R.string.label_auth_body_fail);
    }

}
