/*
 * Walks the user through a sequence of photo poses. It first queries the pose list through
 * Analytics and then preloads every pose image. Only when every load has finished, whether it
 * succeeded or failed, does it either show an error page or show the first pose and enable the
 * next button. Each press opens TakePhotoActivity with the current index as the request code. The
 * returned photo Uri is stored on that pose, the index advances, and after the last pose the next
 * page is chosen through ActivityStack2. loadedCount, loadFailed and currentIndex are the state
 * these steps share.
 */
package com.evtanix.plat.kaihu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.base.task.handler.BaseResponseHandler;
import app.net.task.ResponseHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.model.Posture;
import com.evtanix.plat.kaihu.util.FileUtil;
import com.evtanix.plat.kaihu.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照姿势
 */
public class PostureActivity extends BaseActivity {

    private ImageView postureImage;
    private TextView descView;
    private LockableButton nextButton;
    private List<Posture> postures = new ArrayList<>();
    private Spannable highlightedDesc;

    private ResponseHandler callback;
    private int loadedCount; // 已加载完成的要拍照的姿态数量
    private boolean loadFailed = false; // 是否有图片加载失败
    private int currentIndex;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initViews();
        resetState();
    }

    private void initViews() {
        setContentView(R.layout.page_posture);
        setMidText(R.string.posture);
        setLeftLayoutVisible(View.VISIBLE);
        setBackType(1);
        setRightClickType(3);

        postureImage = (ImageView)findViewById(R.id.iv_posture);
        descView = (TextView)findViewById(R.id.tv_posture_desc);

        nextButton = (LockableButton)findViewById(R.id.btn_next);
        // Stays disabled until onAllImagesLoaded finds that every image loaded.
        nextButton.disable();
    }

    /**
     * Zeroes the load counters before re-querying, so a reload counts its own callbacks from
     * scratch.
     */
    private void resetState() {
        loadedCount = 0;
        loadFailed = false;
        loadPostures();
    }

    private void loadPostures() {
        showLoadingPager(R.string.posture_query);
        addTaskId(Analytics.getInstance(that).queryPostures(createQueryCallback()));
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_pose");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handlePhotoResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressedAction() {
        super.onBackPressedAction();
        onEventWithQsName("g_click_pose_btn_back");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                // currentIndex is the pose to shoot and also serves as the request code that
                // handlePhotoResult reads back.
                takePhoto(that, currentIndex);
                onEventWithQsName("g_click_pose_btn_next");
                break;
        }
    }

    protected void takePhoto(Activity activity, int photoMode) {
        // The photo is written to a file named after the index. The current description text is
        // passed along as the prompt.
        startActivityForResult(TakePhotoActivity.newIntent(activity, true, Uri.fromFile(getPhotoFile(photoMode)),
                photoMode, descView.getText().toString(), 1), photoMode);
    }

    private File getPhotoFile(int photoMode) {
        String dirPath = AppPaths.getPhotoDirPath(that);
        File dir = FileUtil.createDir(that,dirPath);
        // One file per pose index, so index 2 becomes "2.jpg" and a retake of the same pose
        // replaces it.
        String filename = photoMode + ".jpg";
        return new File(dir, filename);
    }

    /**
     * 照片回调：记录照片地址，然后显示下一个姿势或进入下一页
     *
     * @param requestCode 当前姿势的序号
     * @param resultCode  拍照页面的返回结果
     * @param data        包含照片地址的 intent
     */
    public void handlePhotoResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("PostureActivity", "onActivityResult " + requestCode + " " + resultCode + data);

        // A cancelled result or one without data leaves the index and stored photos unchanged, so
        // the same pose is shot again.
        if (resultCode == RESULT_OK) {
            if( data != null ) {
                final Uri uri = data.getData();
                postures.get(requestCode).setPosePhotoUri(uri);
                // With 3 poses, request code 1 moves the index to 2. Request code 2 is the last
                // pose and leads to the next page.
                if (requestCode < postures.size() - 1) {
                    currentIndex = requestCode + 1;
                    showCurrentPosture();
                } else {
                    Class<? extends Activity> next = ActivityStack2.getInstance(that)
                            .getNextActivity(this.getClass());
                    // Only PostureUploadActi receives the list of poses with their photo Uris; any
                    // other next page is opened plainly.
                    if (next == PostureUploadActi.class) {
                        goTo(PostureUploadActi.newIntent(that, (ArrayList<Posture>)postures));
                    } else {
                        goTo(next);
                    }
                    finish();
                }
            }
        }
    }

    private ResponseHandler createQueryCallback() {
        if (callback == null) {
            callback = new BaseResponseHandler(that) {

                @Override
                public void handleMessage(int msg_id, int param1, Object obj) {
                    super.handleMessage(msg_id, param1, obj);
                    switch (msg_id) {
                        case 11777:
                            // The list's contents are replaced in place, so the posture list keeps
                            // pointing at the same object.
                            if (PostureActivity.this.postures != null) {
                                PostureActivity.this.postures.clear();
                                PostureActivity.this.postures.addAll((List<Posture>)obj);
                            } else {
                                PostureActivity.this.postures = (List<Posture>)obj;
                            }
                            // The images are preloaded before any pose is shown; the counters
                            // decide when that is finished.
                            loadAllImages();
                            break;
                    }
                }

                @Override
                public void handleError(int msg_id, int code, Object obj) {
                    super.handleError(msg_id, code, obj);
                    showErrorPager(obj);
                }
            };
        }
        return callback;
    }

    private void loadAllImages() {
        for (int i=0; i<postures.size(); i++) {
            loadImage(i, postures.get(i).getPosePath());
        }
    }

    private void loadImage(int index, String url) {
        ImageLoader.with(that).setUrl(url).load(new ImageLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap loadedImage) {
                // A callback that arrives after the activity is closing is dropped without
                // touching the counters.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Success and failure both count, so loadedCount reaches the list size once every
                // image has answered. For example, with 3 poses and one failure, the third
                // callback sees a count of 3 with loadFailed set.
                loadedCount++;
                if (postures != null && loadedCount == postures.size()) {
                    onAllImagesLoaded();
                }
            }

            @Override
            public void onLoadFailed(Throwable error) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                loadFailed = true;
                loadedCount++;
                if (postures != null && loadedCount == postures.size()) {
                    onAllImagesLoaded();
                }
            }
        });
    }

    private void onAllImagesLoaded() {
        // A single failed image blocks the whole step with the error page. A reload through
        // clickReload starts over.
        if (loadFailed) {
            showErrorPager(getString(R.string.posture_load_fail));
            toast(R.string.posture_load_fail);
        } else {
            dismissProgressDialog();

            showCurrentPosture();

            nextButton.enable();

        }
    }

    private void showCurrentPosture() {
        // Guards against an index past the end, for example when a result arrives after the list
        // was reloaded shorter.
        if (postures == null || currentIndex >= postures.size()) {return;}

        Posture posture = postures.get(currentIndex);
        String keyword = posture.getPoseCn();
        String url = posture.getPosePath();
        String desc = posture.getPoseDesc();
        descView.setText(desc);
        if(!TextUtils.isEmpty(desc)) {
           // Highlights only the first occurrence of the keyword. Example: "Look straight ahead"
           // with keyword "straight" gives start 5 and end 13. If the keyword is absent, descView
           // shows the plain description.
           int start = desc.indexOf(keyword);
            if(start != -1) {
                int end = start+keyword.length();
                Logger.debug("PostureActivity","-->start="+start+"-->end="+end);
                highlightedDesc = new SpannableString(desc);
                // Both spans cover the same range: a 58-pixel size and the blue button color mark
                // the keyword.
                highlightedDesc.setSpan(new AbsoluteSizeSpan(58), start, end, Spannable
                        .SPAN_INCLUSIVE_INCLUSIVE);
                highlightedDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_color_blue)),
                        start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                descView.setText(highlightedDesc);
                }
        }
        if(!TextUtils.isEmpty(url)) {
            // The pose picture is loaded straight into the view; an empty path leaves the previous
            // image.
            ImageLoader.with(that).setUrl(url).into(postureImage);
        }
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        // currentIndex is not reset here, so the pose that was current before the reload is shown
        // again.
        resetState(); // 重新查询并加载
    }
}
