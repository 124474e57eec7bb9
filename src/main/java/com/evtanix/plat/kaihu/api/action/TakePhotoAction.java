/*
 * Handles the photo step, either taking a picture or picking one from the gallery depending on the
 * model's action type. With OCR enabled, the camera goes through ThsOcrHelper, and a gallery
 * result is recognised by it behind a progress dialog. Without OCR, the image is scaled,
 * compressed, Base64 encoded and returned in a map of image type and data. Only camera permission
 * is requested. The fields are filled in onPermissionGranted and read later by onActivityResult,
 * so they describe the last request.
 */
package com.evtanix.plat.kaihu.api.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.activity.khstep.video.media.ThsOcrHelper;
import com.evtanix.plat.kaihu.api.BaseAction;
import com.evtanix.plat.kaihu.api.IModel;
import com.evtanix.plat.kaihu.api.OnActionFinishListener;
import com.evtanix.plat.kaihu.api.model.TakePhotoModel;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ImageUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * description ：拍照处理类
 */

public class TakePhotoAction extends BaseAction {

    private static final String TAG = "TakePhotoAction";

    private int imageType;
    private boolean needThsOcr;
    private boolean needPicEdge;
    /**
     * Held so gotoTakePhotoActivity can read the tip text later.
     */
    private TakePhotoModel takePhotoModel;

    @Override
    protected void onPermissionGranted(IModel model) {
        takePhotoModel = (TakePhotoModel) model;
        KaiHuLogger.debug(actionName, actionName + ":" + takePhotoModel.toString());
        needThsOcr = takePhotoModel.isNeedThsOcr();
        imageType = takePhotoModel.getImageType();
        needPicEdge = takePhotoModel.isNeedPicEdge();

        // Any other action type starts nothing and reports nothing to the callback.
        if ("takePhoto".equals(takePhotoModel.getActionType())) {
            startCamera();
        } else if ("pickAlbum".equals(takePhotoModel.getActionType())) {
            startAlbum();
        }
    }

    @Override
    protected boolean needAudioPermission() {
        return false;
    }


    private void startCamera() {
        if (needThsOcr) {
            gotoThsOcrActivity();
        } else {
            gotoTakePhotoActivity();
        }
    }

    private void startAlbum() {
        // Uses the system picker; if no app handles it, a toast is shown and the callback is not
        // called.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            IntentUtils.startActivityForResult(activity, intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, R.string.kaihu_start_album_error);
        }
    }


    /**
     * 通过 OCR SDK 拍照。
     */
    private void gotoThsOcrActivity() {
        // The helper is given the callback and request code itself.
        ThsOcrHelper.startOcr(activity, imageType, needPicEdge, requestCode, callBack);
    }

    /**
     * 去拍照，不经过 OCR SDK。
     */
    private void gotoTakePhotoActivity() {
        String tipInfo = null;
        // Tip order: the model's tip when non-empty, else the bank tip for image type 5, else no
        // tip.
        if (!TextUtils.isEmpty(takePhotoModel.getTipInfo())) {
            tipInfo = takePhotoModel.getTipInfo();
        } else if (imageType == 5) {
            tipInfo = activity.getString(R.string.kaihu_photo_task_bank_tip);
        }
        // 照片存储地址
        Uri uri = Uri.fromFile(FileUtils.getNumberedImageFile(activity, imageType));

        // The flag is true only for image type 3; the same test picks the smaller size limits in
        // doNoOcrAlbum.
        Intent intent = TakePhotoActivity.newIntent(activity, imageType == 3,
                uri, imageType, tipInfo, 1);
        IntentUtils.startActivityForResult(activity, intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no callback, a cancel or no data, nothing is reported at all.
        if (callBack != null && resultCode == Activity.RESULT_OK && data != null) {
            KaiHuLogger.debug(TAG, "onActivityResult");
            // Chosen by needThsOcr from the last grant, for camera and gallery results alike;
            // without OCR, both are read from the intent's data URI.
            if (needThsOcr) {
                doThsAlbumOcr(data);
            } else {
                doNoOcrAlbum(requestCode, data);
            }
        }
    }

    /**
     * 无OCR的图库调用代码
     *
     * @param requestCode
     * @param data
     */
    private void doNoOcrAlbum(int requestCode, Intent data) {
        // Both the load limit and the compress limit depend on whether imageType is 3.
        boolean isSmallServerSize = imageType == 3;
        // The bitmap is decoded within the upload limit, then compressed toward the max upload
        // size; both limits are the smaller ones when imageType is 3.
        ByteArrayOutputStream baos = ImageUtils.compressBitmapToSize(ImageUtils.decodeScaledBitmap(activity,
                CommonUtil.getIntentData(data), ImageUtils.getUploadLimitSize(isSmallServerSize)),
                ImageUtils.getMaxUploadSize(isSmallServerSize));
        // Logs the size in KB using integer division; for example, 153600 bytes logs 150.
        KaiHuLogger.debug(TAG, "baos  no ocr    " + (baos.toByteArray().length / 1024));
        bitmapToFileTest(baos);
        // NO_WRAP keeps the Base64 on one line, with no newline characters.
        String encoded = Base64.encodeToString(baos.toByteArray(),
                Base64.NO_WRAP);
        final Map<String, Object> dataMap = new HashMap<>();
        // This map holds only imgType and imgData, without the action and errorNo keys the other
        // actions send.
        dataMap.put("imgType", String.valueOf(imageType));
        dataMap.put("imgData", encoded);
        if (callBack != null) {
            callBack.onDataCallBack(dataMap);
        }
    }

    private void bitmapToFileTest(ByteArrayOutputStream baos) {
        if (SwitchConfig.isLoginEnabledStatic(activity)) {
            // When the switch is on, a copy is written to the base dir, for example 5__h5temp.jpg
            // for imageType 5; it does not change what is returned.
            ImageUtils.saveStreamToFile(baos, new File(FileUtils.getBaseDir(activity), imageType + "__h5temp.jpg"));
        }
    }


    /**
     * 图库选择后经过 OCR SDK 处理。
     *
     * @param data
     */
    private void doThsAlbumOcr(final Intent data) {
        // Not cancelable by back or an outside touch, so it stays up until the helper calls
        // onActionFinish.
        final ProgressDialog mRecognizedDialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.kaihu_ths_ocr_id_card_ocr_ing), false, false);
        mRecognizedDialog.setCanceledOnTouchOutside(false);

        ThsOcrHelper.recognizeFromIntent(data, activity, imageType, callBack, needPicEdge, new OnActionFinishListener() {
            @Override
            public void onActionFinish() {
                mRecognizedDialog.dismiss();
            }
        });
    }
}
