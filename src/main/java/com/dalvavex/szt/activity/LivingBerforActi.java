/*
 * Prepares the live identity check. The start button initialises the native library and opens the
 * camera screen, which saves a photo to a fixed file. When that returns OK, the photo is decoded
 * at reduced size, capped at 240 pixels wide, and passed as bytes to the native library before
 * AuthActivity opens. clickStartBtn must run first, since it sets mUri, which onActivityResult
 * reads. Back navigation either shows a go-to-main-page dialog or returns to the page
 * ActivityStack2 records as previous.
 */
package com.dalvavex.szt.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.SalesDepartmentActi;
import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.util.BitmapUtil;
import com.evtanix.plat.kaihu.util.FileUtil;
import com.evtanix.plat.kaihu.util.Logger;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.IOException;
import java.io.InputStream;

public class LivingBerforActi extends BaseActivity {

    private static final String TAG = "LiveingBerforActi";

    private static final int REQ_CODE = 102;
    private static final String IMG_NAME = "livinghead.jpg";

    public static final String PERSONTASK = "personTask";

    private static final int LIMIT_WID = 240;

    /**
     * Set only by clickStartBtn, so it is null until the start button has been pressed.
     */
    private Uri mUri;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setMidText(R.string.live_identify_title);
        setRightClickType(3);
        setContentView(R.layout.page_living_berfor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other or cancelled results are ignored; a null bitmap from a failed open or decode shows
        // a toast instead of continuing.
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {

            Bitmap map = scaleBitmap(insampleBitmap(mUri, LIMIT_WID));
            if (map != null) {
                byte[] buffer = BitmapUtil.toBytes(map, 100);
                InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(buffer);
                goTo(AuthActivity.class);
            } else {
                toast(R.string.take_photo_error);
            }
        }
    }

    /**
     * Caps the width at LIMIT_WID and keeps the aspect ratio using integer division; narrower or
     * null input is returned unchanged. Example: 480 by 640 becomes 240 by 640*240/480 = 320. The
     * source is recycled when a new bitmap is made, so only the returned one may be used
     * afterwards.
     */
    private Bitmap scaleBitmap(Bitmap src) {

        if (src != null) {
            int width = src.getWidth();
            if (width > LIMIT_WID) {

                int height = src.getHeight() * LIMIT_WID / width;

                Bitmap result = Bitmap.createScaledBitmap(src, LIMIT_WID, height, false);
                if (result != src) {
                    src.recycle();
                }
                return result;
            }
        }
        return src;
    }

    /**
     * 获取指定大小的图片
     */
    private Bitmap insampleBitmap(Uri uri, int limitWid) {

        // The bounds-only pass reads the image size without allocating pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        decodeBitmap(uri, opt);

        int originalWid = opt.outWidth;
        int originalHei = opt.outHeight;

        int sampleSize = 1;

        // Example: a 960 pixel wide photo gives 4.0, so sampleSize is 4 and the result is about
        // 240 wide; a 100 pixel wide photo gives 0.42, which rounds to 0 and is raised to 1.
        // Rounding can leave the decoded width above LIMIT_WID, which scaleBitmap then trims.
        float cr = originalWid / (float) limitWid;
        int scale = Math.round(cr);

        sampleSize = (scale >= 1 ? scale : 1);
        Logger.debug(TAG, "originalWid " + originalWid + " originalHei " + originalHei +
                " sampleSize " + sampleSize);

        opt.inSampleSize = sampleSize;
        opt.inJustDecodeBounds = false;

        Bitmap result = decodeBitmap(uri, opt);
        return result;
    }

    /**
     * Any failure is printed and yields null, and the stream is closed in every case; in a
     * bounds-only pass the result is null anyway and only the options are filled.
     */
    private Bitmap decodeBitmap(Uri uri, BitmapFactory.Options opt) {

        Bitmap result = null;
        ContentResolver resolver = getContentResolver();
        InputStream is = null;
        try {
            is = resolver.openInputStream(uri);
            result = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_start:
                clickStartBtn();
                break;
        }
    }

    @Override
    protected Permission[] getReqPermissions() {
        return new Permission[]{
                Permission.CAMERA,
                Permission.RECORD_AUDIO
        };
    }

    /**
     * 处理开始认证
     */
    private void clickStartBtn() {

        // Pairs with unInit in ResultActivity.finish.
        InvokeSoLib.getInstance().Init();
        mUri = Uri.fromFile(FileUtil.getFile(that, IMG_NAME));
        Intent intent = TakePhotoActivity.newIntent(that, true, mUri, REQ_CODE, null, 1);
        startActivityForResult(intent, 102);
    }

    @Override
    public void clickBack() {

        if (AppManager.getInstance().shouldShowGoMainPage()) {
            showGoMainPageDialog();
            return;
        }

        Class<?> cla = ActivityStack2.getInstance(that).getPrevious(this.getClass());
        // With no recorded previous page, the press does nothing and the screen stays open.
        if (cla != null) {
            // The previous page is started only when it is not already in the stack, and a default
            // route to SalesDepartmentActi is recorded if none exists.
            if (!ActivityStack.getInstance().contains(cla.getName())) {
                goTo(cla);
            }
            if (!ActivityStack2.getInstance(that).hasRoute()) {
                ActivityStack2.getInstance(that).addRoute(this.getClass(), SalesDepartmentActi.class);
            }
            finish();
        }
    }

}
