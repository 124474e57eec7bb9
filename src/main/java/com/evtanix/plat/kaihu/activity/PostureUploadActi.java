/*
 * Shows one row per posture passed in the launch intent, each pairing a reference pose image with
 * a photo the user takes, and then uploads those photos one at a time. Tapping a row's photo view
 * opens the camera page with the row index as request code. The photo's Uri is stored on that
 * posture and drawn back into the row found by its tag. The upload button starts a chain that
 * sends the posture at currentIndex. Each success message advances the index and sends the next,
 * and once the index passes the end a finishing request runs; its completion message closes the
 * page.
 */
package com.evtanix.plat.kaihu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.camera.CameraSizeUtil;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.util.BitmapUtil;
import com.evtanix.plat.kaihu.util.FileUtil;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.Posture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostureUploadActi extends BaseActivity {
    /**
     * Copied from the intent extra. Row position, view tag, request code and upload index all
     * refer to positions in this list.
     */
    private List<Posture> postures = new ArrayList<Posture>();

    private LinearLayout container;
    private ImageView currentImageView;

    private Analytics taskManager;



    /**
     * The "posture_list" key must match the key read back in populatePostures.
     */
    public static Intent newIntent(Context context,ArrayList<Posture> postures){
        Intent intent = new Intent(context, PostureUploadActi.class);
        intent.putParcelableArrayListExtra("posture_list",postures);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initLayout();
        populatePostures();
    }

    private void initLayout() {

        setContentView(R.layout.page_posture_update);
        setMidText(R.string.posture_compare);
        setLeftLayoutVisible(View.VISIBLE);
        setBackType(1);
        setRightClickType(3);
        container = (LinearLayout) findViewById(R.id.layout_post_all);
    }

    private void populatePostures() {
        taskManager = Analytics.getInstance(that);
        // A missing extra leaves the list empty, so no rows are built and the upload button goes
        // straight to the finishing request.
        ArrayList<Posture> postures_ = getIntent().getParcelableArrayListExtra("posture_list");
        this.postures.clear();
        if (postures_ != null) {
            postures.addAll(postures_);
        }
        for(int i = 0 ; i < postures.size() ; ++i){
            Logger.debug("PostureUpdateActi"," add postion = " + i);
            // Passing container supplies layout params, while attachToRoot false leaves the adding
            // to the addView call below.
            View subview = LayoutInflater.from(that).inflate(R.layout.view_posture, container,false);
            ImageView iv_post = (ImageView) subview.findViewById(R.id.iv_post);
            final ImageView iv_photo = (ImageView) subview.findViewById(R.id.iv_photo);
            // The tag is the boxed row index. The click handler reads it back, and
            // showPostureImage finds this view by it.
            iv_photo.setTag(i);
            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentImageView = (ImageView) v;
                    int index = (Integer)(v.getTag());
                    // The row index becomes the request code, which is how onActivityResult knows
                    // which posture the photo belongs to.
                    takePhoto(that, index);
                }
            });

            bindPosture(i,iv_post,iv_photo);

            container.addView(subview);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_vspose");
    }

    @Override
    public void onBackPressedAction() {
        super.onBackPressedAction();
        onEventWithQsName("g_click_pose_btn_back");
    }

    protected void takePhoto(Activity activity, int index) {
        Intent intent = TakePhotoActivity.newIntent(activity, true, Uri.fromFile(this.getPhotoFile(index)), index, null, 1);
        this.startActivityForResult(intent, index);
    }

    /**
     * Each index always maps to the same path, e.g. index 2 gives "2.jpg" in the user's image
     * directory.
     */
    private File getPhotoFile(int index){
        String s = AppPaths.getUserDirName(that);
        File dir = FileUtil.getImageDir(that, s);
        String imgName = index + ".jpg";
        File file = new File(dir, imgName);
        return file;
    }

    /**
     * The reference image loads from its URL only when the URL is non-empty. An existing photo Uri
     * is decoded here on the calling thread at full quality.
     */
    private void bindPosture(int index, ImageView iv_post, ImageView iv_photo){
        Posture posture = postures.get(index);
        String url = posture.getPosePath();
        Uri uri = posture.getPosePhotoUri();
        boolean lowQuality = false;
        if(!TextUtils.isEmpty(url)){
            ImageLoader.with(that).setUrl(url).into(iv_post);
        }
        if(uri != null){
            CameraSizeUtil.ImageLoadOption option = BitmapUtil.createLoadOption(lowQuality);
            Bitmap bitmap = BitmapUtil.decodeBitmap(that, uri, option);
            iv_photo.setImageBitmap(bitmap);
        }
    }

    /**
     * This draws into the photo view of the row at index, found by its tag, so it does not depend
     * on the click that started the camera.
     */
    private void showPostureImage(int index){
        Posture posture = postures.get(index);
        Uri uri = posture.getPosePhotoUri();
        boolean lowQuality = false;
        if(uri != null){
            CameraSizeUtil.ImageLoadOption option = BitmapUtil.createLoadOption(lowQuality);
            Bitmap bitmap = BitmapUtil.decodeBitmap(that, uri, option);
            // The int is boxed to Integer and matched with equals against the tag set when the row
            // was built, so index 3 finds the view tagged 3.
            ImageView target = (ImageView) container.findViewWithTag(index);
            if (target != null) {
                target.setImageBitmap(bitmap);
            }
        }

    }

    @Override
    protected void clickLeftLayout() {
        clickBack();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Continues from currentIndex, so after an earlier failure a new click resumes at the
        // posture that failed.
        if(id == R.id.btn_upload){
            uploadNext();
            onEventWithQsName("g_click_vspose_btn_next");
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PostureUpdateActi", "onActivityResult " + requestCode + " " + resultCode + data);
        // A cancelled capture or one with no data leaves the posture's stored Uri unchanged.
        if(resultCode == RESULT_OK && (data != null)){
            Uri imgUri = data.getData();
            // requestCode is the row index given in takePhoto.
            postures.get(requestCode).setPosePhotoUri(imgUri);
            showPostureImage(requestCode);
        }
    }

    /**
     * Index of the next posture to upload. It starts at 0 and moves only on a success message, so
     * with 3 postures the uploads go 0, 1, 2 and then the finishing request runs.
     */
    private int currentIndex;

    private void uploadNext(){
        if(postures != null){
            if(currentIndex < postures.size()){
                Posture posture = postures.get(currentIndex);

                String name = posture.getId();
                // One-based position as text, e.g. currentIndex 0 gives "1".
                String ext = ""+(currentIndex + 1);
                Uri uri = posture.getPosePhotoUri();
                CameraSizeUtil.ImageLoadOption option = BitmapUtil.createLoadOption(false);
                Bitmap bitmap = BitmapUtil.decodeBitmap(that, uri, option);

                addTaskId(taskManager.uploadPosture(getUploadCallback(),name,ext,bitmap));

                showProgressDialog(getString(R.string.posture_upload_ing));
            }else{
                // Reached once every posture has been sent, or straight away when the list is
                // empty.
                taskManager.finishPostureUpload(getUploadCallback());
            }
        }
    }

    private TaskCallback uploadCallback;

    /**
     * Built once and reused, so every upload and the finishing request report to the same handler.
     */
    protected TaskCallback getUploadCallback(){
        if(uploadCallback == null){
            uploadCallback = new ContextTaskCallback(that){
                @Override
                public void handleMessage(int what, int flag, Object object) {
                    super.handleMessage(what,flag,object);
                    switch (what){
                        case 11778: // 当前图片上传完成，继续上传下一张
                            // Advancing before calling uploadNext is what walks the list, one
                            // callback per image.
                            currentIndex ++;
                            uploadNext();
                            break;
                        case 11779:
                            dismissProgressDialog();
                            goPopNextCls();
                            finish();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void handleError(int what, int arg2, Object obj) {
                    super.handleError(what, arg2, obj);

                    // The index is not advanced, so the same posture is sent again on the next
                    // click.
                    dismissProgressDialog();
                }
            };
        }

        return uploadCallback;
    }
}
