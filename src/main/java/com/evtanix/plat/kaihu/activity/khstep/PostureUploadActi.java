/*
 * Shows one row per posture passed in the intent, lets the user photograph each pose with the
 * camera app, and then uploads the photos one at a time before asking for the next step.
 * addPostureViews builds the rows and tags each take-picture button with its index. That index
 * becomes the camera request code, so onActivityResult maps the result back to the same Posture
 * and row. Uploading is a chain: the next button resets currentIndex to 0, and
 * uploadCurrentPosture sends postures[currentIndex]. The shared callback's onSuccess then advances
 * the index and calls it again, until the index reaches the list size and requestNextStep is sent.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.core.CipherProvider;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.manager.image.ImageOptions;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.model.Posture;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.PermissionHelper;
import com.evtanix.plat.kaihu.util.ServiceHelper;

import net.http.task.callback.AccountRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostureUploadActi extends BaseActivity {

    /**
     * Filled once in addPostureViews from the intent. Its order must match the child order of
     * postureContainer, because row index, camera request code and list index are the same number.
     */
    private List<Posture> postures = new ArrayList<Posture>();
    private LinearLayout postureContainer;
    /**
     * Also serves as the upload cursor: the next button resets it to 0 and the upload callback
     * increments it.
     */
    int currentIndex;//当前摄像的position
    private AccountManager2 manager;
    private AccountRequest uploadCallback;
    ImageView posePreview;//摄像的同步预览图

    /**
     * The list travels under "posture_list", the key addPostureViews reads back, so both places
     * must use the same key.
     */
    public static Intent newIntent(Context context, ArrayList<Posture> postures) {
        Intent intent = new Intent(context, PostureUploadActi.class);
        intent.putParcelableArrayListExtra("posture_list", postures);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setupViews();
        addPostureViews();
    }

    private void setupViews() {
        setContentView(R.layout.kh_acti_posture_upload);
        setMidText(R.string.upload_posture);
        setLeftLayoutVisible(View.VISIBLE);
        setBackType(4);
        setRightClickType(3);

        postureContainer = (LinearLayout) findViewById(R.id.posture_container);
    }

    private void addPostureViews() {
        // manager must be set here, before any next-button click, because uploadCurrentPosture
        // calls it.
        manager = AccountManager2.getInstance(that);
        Intent intent = getIntent();
        ArrayList<Posture> list = intent.getParcelableArrayListExtra("posture_list");
        // Clearing first keeps a repeated call from duplicating entries; a missing extra leaves
        // zero rows.
        postures.clear();
        if (list != null) {
            postures.addAll(list);
        }
        for (int position = 0; position < postures.size(); position++) {
            Logger.log("PostureUpdateActi", " add postion = " + position);

            View postureView = LayoutInflater.from(that).inflate(R.layout.sh_layout_posture, postureContainer, false);
            ImageView posture = (ImageView) postureView.findViewById(R.id.iv_posture);
            ImageView takePic = (ImageView) postureView.findViewById(R.id.iv_takepicture);
            // The loop variable keeps changing, so each button carries its own row index in its
            // tag as an Integer, and the listener reads it back.
            takePic.setTag(position);
            takePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    PostureUploadActi.this.currentIndex = position;
                    // 拍摄结果显示在被点击的图片上
                    PostureUploadActi.this.posePreview = (ImageView) v;
                    requestCameraPermission(PostureUploadActi.this, position);
                }
            });

            loadPoseImages(position, posture, takePic);
            // Rows are appended in list order, so child i of postureContainer belongs to posture
            // i, which showPosePhoto relies on.
            postureContainer.addView(postureView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_vspose");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == R.id.next_btn) {
            // Each press restarts from the first posture, so every photo is sent again even if an
            // earlier chain stopped partway.
            currentIndex = 0;
            uploadCurrentPosture();
            onEventWithQsName("g_click_vspose_btn_next");
        }

    }

    protected void requestCameraPermission(final Activity activity, final int position) {
        PermissionHelper.request(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Uri uri;
                File file = getPoseFile(position);
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // requestCode 即姿势的序号
                activity.startActivityForResult(intent, position);
            }
        }, new Permission[]{Permission.CAMERA});
    }


    //获取拍摄姿势保存的路径文件
    final File getPoseFile(int position) {
        // The folder depends on the current user id, so one user's photos don't overwrite
        // another's. The name is the zero-based position: position 2 gives "2.jpg".
        String userID = CipherProvider.getUserId(that);
        File folder = FileUtils.getUserDir(that, userID);
        String fileName = (position) + ".jpg";
        File poseFile = new File(folder, fileName);
        return poseFile;
    }

    /**
     * Fills one row: the sample pose is loaded from its URL when one is present, and any photo
     * already taken is decoded into the take-picture button, so a rebuilt screen shows earlier
     * captures.
     */
    private void loadPoseImages(int position, ImageView posePicture, ImageView takePicture) {
        Posture posture = postures.get(position);
        String poseUrl = posture.getPosePath();
        Uri posePhotoUri = posture.getPosePhotoUri();
        if (!TextUtils.isEmpty(poseUrl)) {
            ImageLoader.ImageRequest request = ImageLoader.with(that);
            request.load(poseUrl);
            request.into(posePicture);
        }

        if (posePhotoUri != null) {
            ImageOptions options = ServiceHelper.createOptions(false);
            Bitmap bitmap = ServiceHelper.decodeBitmap(that, posePhotoUri, options);
            takePicture.setImageBitmap(bitmap);
        }
    }

    /**
     * Sends one posture per call. The server position is one-based, so currentIndex 0 is sent as
     * "1". With 3 postures, onSuccess drives the calls for indexes 0, 1 and 2; index 3 then
     * triggers requestNextStep. Each upload registers its task id and shows a progress dialog.
     */
    final void uploadCurrentPosture() {
        if (postures != null) {
            if (currentIndex < postures.size()) {
                Posture posture = postures.get(currentIndex);
                String groupId = posture.getGroupId();
                String posePosition = (currentIndex + 1) + "";
                Uri posePhotoUri = posture.getPosePhotoUri();
                ImageOptions options = ServiceHelper.createOptions(false);
                Bitmap photoBitmap = ServiceHelper.decodeBitmap(that, posePhotoUri, options);
                int taskId = manager.uploadPosture(getUploadCallback(), groupId, posePosition, photoBitmap);
                addTaskId(taskId);
                showProgressDialog(getString(R.string.upload_posture_tip));
            } else {//所有姿势上传完成后，请求下一步
                manager.requestNextStep(getUploadCallback());
            }
        }
    }

    /**
     * One callback is created lazily and reused for every upload and for the next-step request, so
     * only currentIndex tells them apart. After the next-step response currentIndex equals the
     * size and nothing more runs. On error the chain stops at currentIndex, and the next button
     * starts again from 0.
     */
    protected AccountRequest getUploadCallback() {
        if (uploadCallback == null) {
            uploadCallback = new AccountRequest(that) {
                @Override
                public void onSuccess(Object response, String rawData) {
                    super.onSuccess(response, rawData);
                    if (currentIndex < postures.size()) {
                        currentIndex++;
                        uploadCurrentPosture();//逐个上传姿势
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, Object response) {
                    super.onError(errCode, errMsg, response);
                    Logger.log("PostureUpdateActi", "pos=" + currentIndex + " onFaike");
                }
            };
        }
        return uploadCallback;
    }

    @Override
    public void clickBack() {
        super.clickBack();
        onEventWithQsName("g_click_pose_btn_back");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PostureUpdateActi", "onActivityResult " + requestCode + " " + resultCode + data);
        // Only a successful capture updates the posture; a cancel keeps the earlier photo.
        if (resultCode == RESULT_OK) {
            // Camera apps may return no data when EXTRA_OUTPUT was given. In that case the URI is
            // rebuilt from the request code, which points to the same file the photo was written
            // to.
            Uri uri = data != null ? data.getData() : null;
            if (uri == null) {
                uri = Uri.fromFile(getPoseFile(requestCode));
            }
            Posture posture = postures.get(requestCode);
            posture.setPosePhotoUri(uri);
            showPosePhoto(requestCode);
        }
    }

    /**
     * A posture with a null photo URI leaves its row unchanged.
     */
    private void showPosePhoto(int index) {
        Posture posture = postures.get(index);
        Uri posePhotoUri = posture.getPosePhotoUri();
        if (posePhotoUri != null) {
            ImageOptions options = ServiceHelper.createOptions(false);
            Bitmap bitmap = ServiceHelper.decodeBitmap(that, posePhotoUri, options);
            // The take-picture button of the row at index shows the photo, so it lands on the row
            // that started the capture.
            ImageView preview = (ImageView) postureContainer.getChildAt(index).findViewById(R.id.iv_takepicture);
            preview.setImageBitmap(bitmap);
        }
    }
}
