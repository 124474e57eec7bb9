/*
 * Serves a web page's request for a card or portrait image, either from the camera or from the
 * photo album, and sends the result back as Base64 image data, possibly with recognised card
 * fields. reqApp reads the request parameters into fields that later steps share, then routes to
 * one of two paths. The camera path asks for permission first. It then opens either
 * ThsOcrActivity, whose result comes back through a registered ThsOcrFilter, or TakePhotoActivity.
 * The album path picks an image, then onActivityResult either runs local OCR on a pool thread or
 * just compresses and returns the image. The OCR engine is created lazily and released on success
 * and in onDestory.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import base.app.common.core.message.center.MessageCenter;
import base.app.common.core.message.center.MessageFilter;

import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.rule.ChineseCharRule;
import com.evtanix.hxocr.rule.DigitFreeRule;
import com.evtanix.hxocr.rule.GenderRule;
import com.evtanix.hxocr.rule.IdNumberRule;
import com.evtanix.hxocr.rule.IdValidityHandler;
import com.evtanix.hxocr.rule.NameCharsetRule;
import com.evtanix.hxocr.rule.NameRule;
import com.evtanix.hxocr.rule.NonEmptyRule;
import com.evtanix.hxocr.model.OcrResult;
import com.evtanix.ocr.core.CardInfoModel;
import com.evtanix.ocr.core.OcrEngine;
import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.activity.ThsOcrActivity;
import com.evtanix.plat.kaihu.activity.khstep.video.media.ThsOcrHelper;
import com.evtanix.plat.kaihu.support.CameraManager2;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.util.ThreadPoolUtils;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ImageUtil2;
import com.evtanix.plat.kaihu.util.ImageUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.stat.StatUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTask extends WebKhTask {

    /**
     * When Build.MODEL equals this value, local OCR is used for both ID card sides even if
     * canUseLocalOcr() returns false.
     */
    public static final String SPECIAL_PHONE_BUILD_MODEL = "PGU110";

    public static final int DEFAULT_MAX_SIZE = 1;
    public static final int THS_OCR_EXPAND_EDGE_DEFAULT = 30;
    /**
     * Passed to the OCR engine instead of the 30-pixel default when the page turns off edge
     * expansion.
     */
    public static final int THS_OCR_EXPAND_EDGE_ZERO = -1;
    public static final Long THS_OCR_TIME_OUT = 30 * 1000L;
    /**
     * Window for the debounce in reqApp: a request arriving within 3 seconds of the last accepted
     * one is dropped.
     */
    public static final Long DEBOUNCE_TIME = 3 * 1000L;
    public static final boolean THS_OCR_USE_GPU = false;
    public static final int TYPE_POSI = 1;//正面
    public static final int TYPE_NEGA = 2;//反面
    public static final int TYPE_HEAD = 3;//人物头像
    public static final int TYPE_OTHER = 4;//其他
    public static final int TYPE_BANK_CARD = 5;//银行卡
    public static final int TYPE_PHOTO_NORMAL = 7;//普通照片
    public static final String TAG = "PhotoTask";

    public static final int ONE_M = 1024;
    public static final String THS_ALBUM_SUCCESS = "识别成功";
    public static final String PIC_EDGE_DEFAULT_ZERO = "0";
    public static final String PIC_EDGE = "picEdge";
    public static final String DEFAULT_ZERO = "0";
    public static final String MAX_SIZE = "maxSize";
    /**
     * Default for an absent maxSize. reqApp raises it to DEFAULT_MAX_SIZE straight away, so it
     * never reaches the compression code.
     */
    public static final int ERROR_MAX_SIZE = -1;
    public static final String DEFAULT_EMPTY = "";
    public static final String IMG_DATA = "imgData";
    public static final String NAME = "name";
    public static final String ID_NO = "idNo";
    public static final String ADDRESS = "address";
    public static final String BIRTHDAY = "birthday";
    public static final String GENDER = "gender";
    public static final String NATION = "nation";
    public static final String ID_ISSUED = "idIssued";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String IMG_TYPE = "imgType";
    public static final String TIP_INFO = "tipInfo";

    protected int imageType;
    private String tipInfo;
    private int maxSizeFromParam;

    private ProgressDialog mRecognizedDialog;

    /**
     * True unless the page sends a picEdge value other than "0". It selects the OCR edge expansion
     * and is passed on to ThsOcrActivity.
     */
    private boolean needPicEdge = true;
    /**
     * Decided once per request in reqApp. It chooses between the OCR flows and the plain photo or
     * album flows, both for the camera launch and for album results.
     */
    private boolean needLocalOcr;
    /**
     * Holds the last failure code, either the engine's result code or 990 for a failed field
     * check. It is reported as errorType in the result stat.
     */
    private int errorCode;
    private OcrEngine ocrEngine;
    /**
     * Static, so the debounce is shared by every PhotoTask instance, not kept per task.
     */
    private static long currentTime;
    /**
     * Zero means no timing was started, and getFunctionRunTime then reports "0".
     */
    private long startTime = 0;

    @Override
    public void reqApp() throws JSONException {
        super.reqApp();
        // getJSONObject throws JSONException when "param" is missing, so reqApp fails before any
        // action runs.
        JSONObject jsonParam = jsonObj.getJSONObject("param");
        imageType = jsonParam.optInt(IMG_TYPE);
        tipInfo = jsonParam.optString(TIP_INFO);
        // The value is clamped to at least DEFAULT_MAX_SIZE: an absent value (-1) or 0 becomes 1,
        // while 5 stays 5.
        maxSizeFromParam = jsonParam.optInt(MAX_SIZE, ERROR_MAX_SIZE);

        if (maxSizeFromParam <= DEFAULT_MAX_SIZE) {
            maxSizeFromParam = DEFAULT_MAX_SIZE;
        }

        // An absent picEdge defaults to "0", so edge expansion stays on. Only an explicit non-"0"
        // string such as "1" turns it off.
        needPicEdge = jsonParam.optString(PIC_EDGE, PIC_EDGE_DEFAULT_ZERO).equals(DEFAULT_ZERO);
        needLocalOcr = canUseLocalOcr() || ( SPECIAL_PHONE_BUILD_MODEL.equals(Build.MODEL) && isIdCardType() );

        KaiHuLogger.debug(TAG, "是否是蓝鲸识别：" + needLocalOcr);
        KaiHuLogger.debug(TAG, "系统版本：" + Build.VERSION.SDK_INT);

        KaiHuLogger.debug(TAG, "开始：" + (System.currentTimeMillis() - currentTime));
        // currentTime starts at 0, so the first request always passes. Any accepted request
        // updates the timestamp, even one whose action is neither takePhoto nor pickAlbum. A
        // dropped request sends no response to the page.
        if (System.currentTimeMillis() - currentTime > DEBOUNCE_TIME) {
            currentTime = System.currentTimeMillis();
            if ("takePhoto".equals(action)) {
                startCamera();
            } else if ("pickAlbum".equals(action)) {
                startAlbum();
            }
        }
    }

    private boolean isIdCardType() {
        return imageType == TYPE_POSI|| imageType == TYPE_NEGA;
    }

    /**
     * All three conditions must hold: the manager flag for this activity, an SDK level above
     * Marshmallow, and a front or back ID card type.
     */
    private boolean canUseLocalOcr() {
        return KaihuManager.getInstance().isLocalOcrEnabled(mActi)
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.M && isIdCardType();
    }

    private void startCamera() {
        checkPermission();
    }

    /**
     * Opens the system picker on external images. A missing picker app is reported with a toast
     * and no response is sent to the page.
     */
    private void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // getId() is the request code for every launch in this class, and onActivityResult
            // matches results against it.
            IntentUtils.startActivityForResult(mActi, intent, getId());
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(mActi, R.string.kaihu_start_album_error);
        }
    }

    private void checkPermission() {
        // The cast requires mActi to be a FragmentActivity. A listener exception goes to the empty
        // onException, so the flow then just stops.
        PermissionUtils.requestCamera((FragmentActivity) mActi, new PermissionResultListener() {
            @Override
            public void onResult(@NonNull PermissionResult requestResult) {
                if (requestResult.isAllGranted()) {
                    // Only the OCR branch records its start time and camera-OCR stat here.
                    // gotoTakePhotoActivity records its own.
                    if (needLocalOcr) {
                        startTime = System.currentTimeMillis();
                        uploadOpenCameraOcrStat();
                        gotoThsOcrActivity();
                    } else {
                        gotoTakePhotoActivity();
                    }
                } else {
                    // The settings dialog appears only if the camera permission is still not
                    // granted when the refusal arrives.
                    doPhotoPermissionRefuse();
                }
            }

            public void onException(@NonNull Exception e) {

            }
        });
    }

    private ThsOcrFilter thsOcrFilter;

    private void gotoThsOcrActivity() {
        // Removes this task's earlier filter from the shared MessageCenter, so only one filter
        // receives the OCR result message.
        if (thsOcrFilter != null) {
            MessageCenter.getInstance().removeListener(thsOcrFilter);
        }
        thsOcrFilter = new ThsOcrFilter();
        MessageCenter.getInstance().addListener(thsOcrFilter);
        // Only the front side counts as positive. The back side and any other type launch
        // ThsOcrActivity in back-side mode.
        boolean takePositivePhoto = (imageType == TYPE_POSI) ? true : false;
        Intent ocrIntent = ThsOcrActivity.createIntent(mActi, takePositivePhoto, needPicEdge, maxSizeFromParam);
        IntentUtils.startActivityForResult(mActi, ocrIntent, getId());
    }

    private void gotoTakePhotoActivity() {
        startTime = System.currentTimeMillis();
        uploadTakePhotoAlbumStat();
        // The tip is chosen in order: the page's tipInfo if it is non-empty, otherwise the
        // bank-card text for TYPE_BANK_CARD, otherwise null.
        String tip = null;
        if (!TextUtils.isEmpty(tipInfo)) {
            tip = tipInfo;
        } else {
            if (imageType == TYPE_BANK_CARD) {
                tip = mActi.getString(R.string.kaihu_photo_task_bank_tip);
            }
        }
        // The output file is numbered by imageType, so each image type writes to its own file.
        Uri fileUri = Uri.fromFile(FileUtils.getNumberedImageFile(mActi, imageType));
        Intent intent = TakePhotoActivity.newIntent(
                mActi,
                imageType == TYPE_HEAD,
                fileUri,
                imageType,
                tip,
                maxSizeFromParam);
        IntentUtils.startActivityForResult(mActi, intent, getId());
    }

    private void doPhotoPermissionRefuse() {
        if (PermissionUtils.isCameraNotGranted(mActi)) {
            PermissionUtils.showPermissionSettingDialog(mActi, null,
                    mActi.getString(R.string.kaihu_permission_set_camera), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Results that are cancelled, have no data, or carry a different request code are
            // ignored. Any launch from this task that returns RESULT_OK with data reaches the
            // branches below.
            if (!(requestCode == getId())) {
                return;
            }
            // The timer restarts here, so the OCR time in the result stat runs from the moment the
            // result arrives, not from the picker launch.
            startTime = System.currentTimeMillis();
            if (needLocalOcr) {
                uploadOpenOcrAlbumStat();
                doThsAlbumOcr(data);
            } else {
                doNoOcrAlbum(requestCode, data);
            }
        }
    }

    private void doNoOcrAlbum(int requestCode, Intent data) {
        uploadOpenAlbumStat();
        // isFirstPage compares the image type with TYPE_HEAD. It selects both the decode size
        // and the upload size limit.
        boolean isFirstPage = (imageType == TYPE_HEAD);
        // Decoding is sampled down to the limit width first, then the bitmap is recompressed until
        // it fits maxSize. Both limits depend on isFirstPage.
        CameraManager2.Dimension pictureSize = ImageUtils.getUploadLimitSize(isFirstPage);
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(mActi, CommonUtil.getIntentData(data), pictureSize.width);
        int maxSize = ImageUtils.getMaxUploadSizeLimited(isFirstPage, maxSizeFromParam);
        ByteArrayOutputStream baos = ImageUtils.compressBitmapToSize(bitmap, maxSize);
        KaiHuLogger.debug(TAG, "baos  no ocr    " + baos.toByteArray().length / ONE_M);
        // Writes a copy to disk only when the switch config allows it (see bitmapToFileTest).
        bitmapToFileTest(baos);
        rspImageWeb(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
    }

    private void doThsAlbumOcr(final Intent data) {
        // A modal progress dialog is shown on the calling thread. It cannot be cancelled, so the
        // user waits until the finally block below dismisses it.
        mRecognizedDialog = ProgressDialog
                .show(mActi, null, mActi.getString(R.string.kaihu_ths_ocr_id_card_ocr_ing), false, false);
        mRecognizedDialog.setCanceledOnTouchOutside(false);
        // Decoding and OCR run off the main thread. That is why every toast and the web response
        // are posted back with runOnMainThread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = data.getData();
                    Bitmap originBitmap = decodeThsOcrUri(uri);
                    if (originBitmap != null) {
                        KaiHuLogger.debug(TAG, "doThsAlbumOcr ths size: " + originBitmap.getByteCount() / ONE_M);
                        // The decoded bitmap's config can vary, so a mutable ARGB_8888 copy is
                        // made and that copy is what the engine gets.
                        Bitmap bitmapRGBA = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        doThsBitmapOcr(bitmapRGBA);
                    } else {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showText(mActi, mActi.getString(R.string.kaihu_ths_ocr_id_card_no_img));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showText(mActi, mActi.getString(R.string.kaihu_ths_ocr_id_card_retry));
                        }
                    });
                } finally {
                    // The dialog is dismissed on every outcome, including the null-bitmap and
                    // exception paths.
                    if (mRecognizedDialog != null) {
                        mRecognizedDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Two decoding passes are made. The first reads only the bounds, the second decodes at a
     * power-of-two sample size, so large album images are never loaded at full size.
     */
    private Bitmap decodeThsOcrUri(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream boundsStream = mActi.getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            FileUtils.closeQuietly(boundsStream);
        }
        int scale = 1;
        int width = o.outWidth;
        int height = o.outHeight;
        // Width and height are halved until a further halving would take either one below 400. For
        // 3000x2000 this gives 1500x1000, then 750x500, and stops because 375 < 400, so scale is
        // 4. For 700x900 the scale stays 1. Unknown bounds (-1) also stop at scale 1.
        while (true) {
            if (width / 2 < 400 || height / 2 < 400) {
                break;
            }
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        InputStream imageStream = mActi.getContentResolver().openInputStream(selectedImage);
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(imageStream, null, o2);
        } finally {
            FileUtils.closeQuietly(imageStream);
        }
        return bmp;
    }

    private void doThsBitmapOcr(Bitmap bitmapRGBA) {
        // The engine is created and started once per task and reused afterwards. Its edge
        // expansion is 30 or -1 depending on needPicEdge, GPU use is off, and the reflect
        // threshold depends on whether OCR checking is enabled.
        if (ocrEngine == null) {
            ocrEngine = new OcrEngine();
            ocrEngine
                    .start(mActi, needPicEdge ? THS_OCR_EXPAND_EDGE_DEFAULT : THS_OCR_EXPAND_EDGE_ZERO, KaihuManager.getInstance().getReflectThreshold(KaihuManager.getInstance().isOcrCheckEnabled(mActi)), THS_OCR_USE_GPU);
        }
        // Card type 1 means the front. Every other image type is sent as 2.
        int cardType = (imageType == TYPE_POSI) ? 1 : 2;
        CardInfoModel cardInfoModel =
                ocrEngine.doOcr(bitmapRGBA, cardType, KaihuManager.getInstance().getQualityThreshold(KaihuManager.getInstance().isOcrCheckEnabled(mActi), imageType == TYPE_POSI));
        parseThsOcrAlbumResult(cardInfoModel);
        if (mRecognizedDialog != null) {
            mRecognizedDialog.dismiss();
        }
    }

    /**
     * The error text is looked up from the result code before branching. A failed field check with
     * result code 0 therefore reuses the text for code 0.
     */
    private void parseThsOcrAlbumResult(CardInfoModel cardInfoModel) {
        KaiHuLogger.debug(TAG, "蓝鲸相册识别结果:" + cardInfoModel.toString());
        try {
            JSONObject jsonObject = new JSONObject();
            final String errorTip = ThsOcrHelper.getErrorMessage(mActi, cardInfoModel.getResultCode(), false);
            // A non-zero engine code sends the page errorNo set to that code and an empty imgData,
            // records a failed stat and shows a toast.
            if (cardInfoModel.getResultCode() != 0) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(mActi, errorTip);
                    }
                });
                errorCode = cardInfoModel.getResultCode();
                jsonObject.put("errorInfo", errorTip);
                jsonObject.put("errorNo", errorCode);
                jsonObject.put(IMG_DATA, DEFAULT_EMPTY);
                rspThsOcrInfoWeb(jsonObject);
                uploadOcrAlbumResultStat(false, true);
            } else {
                boolean check = checkThsCardInfoModel(cardInfoModel);
                KaiHuLogger.debug(TAG, "蓝鲸相册识别校验结果:" + check + " 蓝鲸相册识别校验结果数据:" + cardInfoModel.toString());
                if (check) {
                    uploadThsOcrAlbumResult(cardInfoModel);
                } else {
                    // 990 marks results that the engine recognised but that failed the field
                    // checks below.
                    errorCode = 990;
                    jsonObject.put("errorInfo", errorTip);
                    jsonObject.put("errorNo", errorCode);
                    jsonObject.put(IMG_DATA, DEFAULT_EMPTY);
                    rspThsOcrInfoWeb(jsonObject);
                    uploadOcrAlbumResultStat(false, true);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showText(mActi, errorTip);
                        }
                    });
                }

            }
        } catch (Exception e) {
            KaiHuLogger.debug(TAG, "蓝鲸相册识别报错:" + e.getMessage());
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showText(mActi, mActi.getString(R.string.kaihu_ths_ocr_id_card_retry));
                }
            });
            e.printStackTrace();
        }
    }

    private boolean checkThsCardInfoModel(CardInfoModel cardInfoModel) {
        // Every type except TYPE_NEGA is treated as the front side.
        boolean front = imageType != TYPE_NEGA;

        // A separate OcrResult is built with code 1001 and the side (1 front, 2 back), then filled
        // from the engine model so the rule chain can check it.
        OcrResult ocrResult = new OcrResult(1001, "", 0L,
                front ? 1 : 2);
        ocrResult.updateFrom(cardInfoModel);
        ocrResult.setCode(1001);

        // The strict rule chain runs whenever OCR checking is enabled. When it is disabled it
        // still runs for the back side. The lenient field check is therefore reached only for the
        // front side with checking disabled.
        if (KaihuManager.getInstance().isOcrCheckEnabled(mActi) || isBackUnForceCheck(front)) {
            return isForceAlbumResultCheckSuccess(front, ocrResult);
        }

        return isUnForceAlbumResultCheckSuccess(cardInfoModel, front);
    }

    /**
     * The lenient check passes only when all required fields are non-empty: six for the front
     * (name, gender, nationality, birth date, address, ID number), or duration and authority for
     * the back.
     */
    private static boolean isUnForceAlbumResultCheckSuccess(CardInfoModel cardInfoModel, boolean front) {
        boolean check;
        if (front) {
            check = !(TextUtils.isEmpty(cardInfoModel.getName()) ||
                    TextUtils.isEmpty(cardInfoModel.getGender()) ||
                    TextUtils.isEmpty(cardInfoModel.getNationality()) ||
                    TextUtils.isEmpty(cardInfoModel.getBirthdate()) ||
                    TextUtils.isEmpty(cardInfoModel.getAddress()) ||
                    TextUtils.isEmpty(cardInfoModel.getIdNo())
            );
        } else {
            check = !(TextUtils.isEmpty(cardInfoModel.getDuration()) ||
                    TextUtils.isEmpty(cardInfoModel.getAuthority())
            );
        }
        return check;
    }

    /**
     * Handlers run in the order they are chained, and the outcome is read back from
     * ocrResult.isVerified().
     */
    private static boolean isForceAlbumResultCheckSuccess(boolean front, OcrResult ocrResult) {
        // The front side chains six rules, starting with NameRule and ending with IdNumberRule.
        // The back side chains ChineseCharRule and then IdValidityHandler.
        if (front) {
            ResultHandler rule1 = new NameRule();
            rule1.setNext(new DigitFreeRule()).setNext(new GenderRule())
                    .setNext(new NameCharsetRule()).setNext(new NonEmptyRule())
                    .setNext(new IdNumberRule());
            rule1.handle(ocrResult);
        } else {
            ResultHandler rule1 = new ChineseCharRule();
            rule1.setNext(new IdValidityHandler());
            rule1.handle(ocrResult);
        }
        KaiHuLogger.debug(TAG, "蓝鲸相册识别强校验结果:" + ocrResult.isVerified());
        return ocrResult.isVerified();
    }

    private boolean isBackUnForceCheck(boolean front) {
        return !KaihuManager.getInstance().isOcrCheckEnabled(mActi) && !front;
    }

    /**
     * status is "0" for the front and "1" for the back. Other image types leave status out of the
     * stat.
     */
    private void setCardFaceStat(HashMap<String, String> statParam) {
        if (imageType == TYPE_POSI) {
            statParam.put("status", "0");
        } else if (imageType == TYPE_NEGA) {
            statParam.put("status", "1");
        }
    }

    private void uploadOcrAlbumResultStat(boolean isSuccess, boolean isThs) {
        HashMap<String, String> statParam = new HashMap<>();
        setCardFaceStat(statParam);
        statParam.put("ocrTime", getFunctionRunTime());
        statParam.put("ocrResult", isSuccess ? "0" : "1");
        statParam.put("type", isThs ? "0" : "1");
        // An error type is reported only for a failed local-OCR result. Every other case reports
        // "0".
        if (isThs && !isSuccess) {
            statParam.put("errorType", String.valueOf(errorCode));
        } else {
            statParam.put("errorType", "0");
        }
        StatUtil.recordWithMap(mActi, "gpkh_cot_albumOcr_funcKey_result", "4", statParam);
    }

    /**
     * The time is returned in seconds with at most two decimals, formatted for the default locale.
     * For example, 1234 ms gives "1.23".
     */
    private String getFunctionRunTime() {
        if (startTime == 0) {
            return "0";
        }
        long time = System.currentTimeMillis() - startTime;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format((double) time * 1.0 / 1000);
    }

    private void uploadOpenOcrAlbumStat() {
        HashMap<String, String> statParam = new HashMap<>();
        setCardFaceStat(statParam);
        statParam.put("type", "0");
        StatUtil.recordWithMap(mActi, "gpkh_cot_albumOcr", "2", statParam);
    }

    private void uploadOpenAlbumStat() {
        HashMap<String, String> statParam = new HashMap<>();
        setCardFaceStat(statParam);
        StatUtil.recordWithMap(mActi, "gpkh_cot_cardAlb", "2", statParam);
    }

    private void uploadOpenCameraOcrStat() {
        HashMap<String, String> statParam = new HashMap<>();
        setCardFaceStat(statParam);
        statParam.put("type", "0");
        StatUtil.recordWithMap(mActi, "gpkh_cot_cardOcr", "2", statParam);
    }

    private void uploadTakePhotoAlbumStat() {
        HashMap<String, String> statParam = new HashMap<>();
        setCardFaceStat(statParam);
        StatUtil.recordWithMap(mActi, "gpkh_cot_cardPhoto", "2", statParam);
    }

    private void uploadThsOcrAlbumResult(CardInfoModel cardInfoModel) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // image
        byte[] imageData = cardInfoModel.getImageData();
        // The engine returns raw pixels, which are copied into a new ARGB_8888 bitmap of the
        // reported size. copyPixelsFromBuffer throws if the buffer holds fewer than width*height*4
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(cardInfoModel.getWidth(), cardInfoModel.getHeight(),
                Bitmap.Config.ARGB_8888);
        ByteBuffer buf = ByteBuffer.wrap(imageData);
        buf.rewind();
        bitmap.copyPixelsFromBuffer(buf);
        String base64DataString = compressBitmapAndSave(bitmap);
        // An empty result means compression failed. The JSONException is caught in
        // parseThsOcrAlbumResult, which only shows a retry toast.
        if (TextUtils.isEmpty(base64DataString)) {
            throw new JSONException("empty image data");
        }
        jsonObject.put(IMG_DATA, base64DataString);

        // name id
        jsonObject.put(NAME, cardInfoModel.getName());
        jsonObject.put(ID_NO, cardInfoModel.getIdNo());
        jsonObject.put(ADDRESS, cardInfoModel.getAddress());
        jsonObject.put(BIRTHDAY, cardInfoModel.getBirthdate());
        // Hyphens are stripped from a non-empty birth date, so "1990-01-02" becomes "19900102".
        if (!TextUtils.isEmpty(cardInfoModel.getBirthdate())) {
            jsonObject.put(BIRTHDAY, cardInfoModel.getBirthdate().replace("-", DEFAULT_EMPTY));
        }
        // Only the front side reports gender. Every other type sends an empty string.
        if (imageType == TYPE_POSI) {
            jsonObject.put(GENDER, cardInfoModel.getGender());
        } else {
            jsonObject.put(GENDER, DEFAULT_EMPTY);
        }
        jsonObject.put(NATION, cardInfoModel.getNationality());

        // authority
        jsonObject.put(ID_ISSUED, cardInfoModel.getAuthority());
        jsonObject.put(START_DATE, DEFAULT_EMPTY);
        jsonObject.put(END_DATE, DEFAULT_EMPTY);
        // The validity period is split on "至". Only exactly two parts fill startDate and endDate,
        // so "A至B" gives A and B, and any other shape leaves both empty.
        if (!TextUtils.isEmpty(cardInfoModel.getDuration())) {
            final String[] date = cardInfoModel.getDuration().split("至");
            if (date.length == 2) {
                jsonObject.put(START_DATE, date[0]);
                jsonObject.put(END_DATE, date[1]);
            }
        }
        jsonObject.put("errorNo", "0");
        jsonObject.put("errorInfo", THS_ALBUM_SUCCESS);
        // The engine is released before the response is sent on success.
        ocrEngine.release();
        rspThsOcrInfoWeb(jsonObject);
        uploadOcrAlbumResultStat(true, true);
    }

    /**
     * On any exception this returns an empty string, and the caller then treats the recognition
     * as failed instead of sending a result.
     */
    private String compressBitmapAndSave(Bitmap bitmap) {
        try {
            KaiHuLogger.debug(TAG, "ths ocr bitmap " + bitmap.getByteCount() / ONE_M);
            KaiHuLogger.debug(TAG, "ths ocr maxSizeFromParam " + maxSizeFromParam);
            // The size limit uses TYPE_HEAD to pick the portrait limit, matching the rule in
            // doNoOcrAlbum.
            int maxSize = ImageUtils.getMaxUploadSizeLimited(imageType == TYPE_HEAD, maxSizeFromParam);
            KaiHuLogger.debug(TAG, "ths ocr maxSize " + maxSize);
            ByteArrayOutputStream baos = ImageUtils.compressBitmapToSize(bitmap, maxSize);
            KaiHuLogger.debug(TAG, "ths ocr maxSize baos " + baos.size() / ONE_M);
            saveImgByteToFile(baos, imageType);
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes the compressed bytes to "<imageType>__h5temp.jpg" in the base directory, but only
     * when SwitchConfig.isLoginEnabledStatic is true. Otherwise it does nothing.
     */
    private void bitmapToFileTest(ByteArrayOutputStream baos) {
        if (SwitchConfig.isLoginEnabledStatic(mActi)) {
            ImageUtil2.writeStreamToFile(baos,
                    new File(FileUtils.getBaseDir(mActi),
                            imageType + "__h5temp.jpg"));
        }

    }

    /**
     * Works the same way as bitmapToFileTest, but writes to "ths_ocr<imageType>.jpg" through
     * FileUtils.getImageFileByName.
     */
    private void saveImgByteToFile(ByteArrayOutputStream baos, int imageType) {
        if (SwitchConfig.isLoginEnabledStatic(mActi)) {
            ImageUtil2.writeStreamToFile(baos,
                    FileUtils.getImageFileByName(mActi,
                            "ths_ocr" + imageType + ".jpg"));
        }

    }

    /**
     * The non-OCR album path responds with a flat map holding only imgType and imgData, through
     * rspParamWeb.
     */
    private void rspImageWeb(String base64DataString) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("imgType", String.valueOf(imageType));
        map.put(IMG_DATA, base64DataString);
        rspParamWeb(map);
    }

    /**
     * Callers may be on a pool thread, so the response is always posted to the main thread. The
     * caller's object gets imgType added and is wrapped under "param" before rspWeb.
     */
    private void rspThsOcrInfoWeb(final JSONObject jsonObject) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                try {
                    jsonObject.put(IMG_TYPE, String.valueOf(imageType));
                    param.put("param", jsonObject);
                    rspWeb(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // The ThsOcrFilter stops receiving results after this task is destroyed.
        if (thsOcrFilter != null) {
            MessageCenter.getInstance().removeListener(thsOcrFilter);
        }
        // Releases the engine if one was started. The filter removal above stops late OCR messages
        // from reaching a destroyed task.
        if (ocrEngine != null) {
            ocrEngine.release();
        }
    }

    /**
     * Bridges results from ThsOcrActivity, delivered through MessageCenter, into the same web
     * response that the album OCR path uses. gotoThsOcrActivity registers it and onDestory removes
     * it.
     */
    public class ThsOcrFilter extends MessageFilter {
        private ThsOcrFilter() {
            addFilterMessage(0x4205);
        }

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            // The payload is forwarded as-is and must be a JSONObject, or the cast throws. A null
            // payload sends an empty object, which still gets imgType added.
            if (what == 0x4205) {
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    rspThsOcrInfoWeb(jsonObject);
                } else {
                    rspThsOcrInfoWeb(new JSONObject());
                }
            }
        }
    }
}
