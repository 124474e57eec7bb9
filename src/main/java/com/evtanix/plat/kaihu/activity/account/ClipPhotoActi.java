/*
 * Lets the user crop a local photo and upload the cropped image as the account avatar. The caller
 * passes a file path through newIntent, and initView reads it back so loadPhoto can decode it into
 * the ClipImageLayout; if the file is missing or cannot be decoded, the screen shows a toast and
 * closes. Pressing save crops the current view, writes the result to the cache path and starts the
 * upload through AccountManager2. One lazily built AvatarUploadCallback is reused for every
 * attempt, and cancel just closes the screen.
 */
package com.evtanix.plat.kaihu.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.util.BitmapUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ImageUtils;
import com.evtanix.plat.kaihu.view.ClipImageLayout;

import java.io.File;

import com.evtanix.plat.kaihu.net.AccountRequest;

public class ClipPhotoActi extends BaseActivity {

    private ClipImageLayout clipImageLayout;
    private String photoPath;
    private AccountRequest uploadCallback;

    /**
     * The path travels under the "path" extra, the same key initView reads back; a null or empty
     * path makes loadPhoto finish the activity at once.
     */
    public static Intent newIntent(Context context, String path) {
        Intent intent = new Intent(context, ClipPhotoActi.class);
        intent.putExtra("path", path);
        return intent;
    }

    /**
     * Builds the callback on first use and returns the same instance afterwards, so repeated saves
     * share one callback object.
     */
    private AccountRequest getUploadCallback() {
        if (uploadCallback == null) {
            uploadCallback = new AvatarUploadCallback(this, that);
        }
        return uploadCallback;
    }

    private void uploadAvatar() {
        // Crops whatever the layout currently shows. The result is compressed with an argument of
        // 100 and written to the cache-path file before the upload starts, and the upload call
        // itself receives only the callback.
        Bitmap bitmap = clipImageLayout.clip();
        File file = new File(FileUtils.getCachePath(that));
        ImageUtils.saveStreamToFile(BitmapUtil.compress(bitmap, 100), file);
        showProgressDialog(R.string.avatar_uploading);
        AccountManager2.getInstance(that).uploadAvatar(getUploadCallback());
    }

    private void loadPhoto() {
        // An empty path and a path to a file that does not exist take the same failure branch:
        // toast, then finish.
        if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
            Bitmap bitmap = ImageUtils.decodeBitmapFromUri(that, Uri.fromFile(new File(photoPath)), null);
            // A file that exists but cannot be decoded also ends the screen, so setBitmap is only
            // reached with a non-null bitmap.
            if (bitmap == null) {
                toast(R.string.photo_load_failed);
                finish();
            } else {
                clipImageLayout.setBitmap(bitmap);
            }
        } else {
            toast(R.string.photo_load_failed);
            finish();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarVisible(View.GONE);
        setContentView(R.layout.activity_clip_photo);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clip_image_layout);
        photoPath = getIntent().getStringExtra("path");
        loadPhoto();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_cancel) {
            finish();
        } else if (view.getId() == R.id.btn_save) {
            uploadAvatar();
        }
    }
}
