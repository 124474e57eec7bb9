/*
 * Walks the user through a list of postures one at a time and collects one photo per posture. The
 * list comes from saved instance state when available, otherwise from an AccountManager2 request
 * reporting to PostureLoadCallback. onPostureLoaded shows either an error page or the current
 * posture and unlocks the button. The button requests the camera permission for currentIndex. The
 * activity result's requestCode is taken as the posture index: the photo Uri is stored, then the
 * next posture is shown or, after the last one, the router's next page opens.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.common.CipherProvider;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.manager.ImageLoader.ImageRequest;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.model.Posture;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

import sdk.framework.core.task.AccountRequest;

public class PostureActivity extends BaseActivity {

    /**
     * Bundle key for the posture list, so a recreated activity can skip reloading it.
     */
    private static final String KEY_POSTURES = "postureList";

    private ImageView poseImage;
    TextView poseDescView;
    private LockableButton nextButton;
    /**
     * Reset by startLoad; when true, onPostureLoaded shows the error page instead of a posture.
     */
    boolean loadFailed = false;
    int postureIndex;
    ArrayList<Posture> postures = new ArrayList<Posture>();
    /**
     * Index of the posture on screen; it is passed on as the permission callback's index.
     */
    private int currentIndex;
    private Spannable descSpan;

    private AccountRequest taskCallback;

    private void loadPostures() {
        showLoadingPager(R.string.pose_loading);
        int taskId = AccountManager2.getInstance(that).requestPostures(getTaskCallback());
        addTaskId(taskId);
    }

    private AccountRequest getTaskCallback() {
        if (taskCallback == null) {
            taskCallback = new PostureLoadCallback(this, that);
        }
        return taskCallback;
    }

    /**
     * A list restored from saved state skips the network request and only reloads the pose images.
     */
    private void startLoad() {
        postureIndex = 0;
        loadFailed = false;
        if (!postures.isEmpty()) {
            requestPoseImages();
        } else {
            loadPostures();
        }
    }

    @Override
    public void clickBack() {
        onEventWithQsName("g_click_pose_btn_back");
        super.clickBack();
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        startLoad();
    }

    private void initViews() {
        setContentView(R.layout.activity_pose_instruct);
        setMidText(R.string.title_pose_instructs);
        setLeftLayoutVisible(View.VISIBLE);
        setBackType(4);
        setRightClickType(3);
        poseImage = (ImageView) findViewById(R.id.img_pose);
        poseDescView = (TextView) findViewById(R.id.txt_desc);
        nextButton = (LockableButton) findViewById(R.id.btn_take_photos);
        // The button stays locked until onPostureLoaded succeeds.
        nextButton.lock();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (isCollected(savedInstanceState)) {
            // An empty or missing saved list is ignored, so startLoad fetches the postures again.
            ArrayList<Posture> cached = savedInstanceState.getParcelableArrayList(KEY_POSTURES);
            if (cached != null && !cached.isEmpty()) {
                postures = cached;
            }
        }
        initViews();
        startLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handlePhotoResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_take_photos) {
            checkCameraPermission(that, currentIndex);
            onEventWithQsName("g_click_pose_btn_next");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_pose");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_POSTURES, postures);
    }

    protected void checkCameraPermission(Activity activity, int index) {
        PermissionCallback callback = new PermissionCallback(this, activity, index);
        PermissionHelper.requestPermissions(activity, callback, new Permission[]{Permission.CAMERA});
    }

    /**
     * Photos go under the pose directory for the stored phone, named by index; for example, index
     * 2 gives "2.jpg".
     */
    final File buildPhotoFile(int index) {
        String phone = CipherProvider.getPhone(that);
        File dir = FileUtils.getPoseDir(that, phone);
        return new File(dir, index + ".jpg");
    }

    public void handlePhotoResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("PostureActivity", "onActivityResult " + requestCode + " "
                + resultCode + data);
        // A cancelled or empty result leaves the current posture in place.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        Posture posture = postures.get(requestCode);
        posture.setPosePhotoUri(uri);
        // With three postures, requestCode 0 advances to posture 1, while requestCode 2 is the
        // last and leads to the next page.
        if (requestCode < postures.size() - 1) {
            currentIndex = requestCode + 1;
            showPosture();
        } else {
            Class<?> next = PageRouter.getInstance(that).getPageAfter(PostureActivity.class);
            // PostureUploadActi is handed the posture list, now carrying the photo Uris, through
            // its own intent factory.
            if (next == PostureUploadActi.class) {
                Intent intent = PostureUploadActi.newIntent(that, postures);
                goTo(intent);
            } else {
                goTo(next);
            }
            finish();
        }
    }

    final void requestPoseImages() {
        // One image request is made per posture, all with the same PoseImageCallback.
        for (int i = 0; i < postures.size(); ++i) {
            String path = postures.get(i).getPosePath();
            loadPoseImage(i, path);
        }
    }

    private void loadPoseImage(int postureIndex, String url) {
        ImageRequest request = ImageLoader.with(that);
        request.load(url);
        request.callback(new PoseImageCallback(this));
    }

    private void showPosture() {
        // Guards against an index past the end of the list.
        if (postures == null || currentIndex >= postures.size()) {
            return;
        }
        Posture posture = postures.get(currentIndex);
        String highlight = posture.getPoseCn();
        String path = posture.getPosePath();
        String desc = posture.getPoseDesc();
        if(!TextUtils.isEmpty(desc)){
        	// The first occurrence of the highlight text gets a 58-pixel size and the main colour.
        	// For example, desc "Turn left slowly" with highlight "left" spans 5 to 9.
        	int start = TextUtils.isEmpty(highlight) ? -1 : desc.indexOf(highlight);
        	descSpan = new SpannableString(desc);
        	if(start != -1) {
        		int end = start + highlight.length();
        		Logger.debug("PostureActivity","-->start="+ start+"-->end=" +end );
        		int span_flag = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
        		descSpan.setSpan(new AbsoluteSizeSpan(58), start, end, span_flag );			       
        		descSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_main_color)), start, end, span_flag);
        	}	
        	poseDescView.setText(descSpan);
        }
        if (!TextUtils.isEmpty(path)) {
            ImageRequest request = ImageLoader.with(that);
            request.load(path);
            request.into(poseImage);
        }
    }

    final void onPostureLoaded() {
        // On failure both an error page and a toast are shown; on success the progress dialog is
        // dismissed before the posture appears.
        if (loadFailed) {
            showErrorPager(getString(R.string.error_load_pose));
            toast(R.string.error_load_pose);
        } else {
            dismissProgressDialog();
            showPosture();
            nextButton.release();
        }
    }
}
