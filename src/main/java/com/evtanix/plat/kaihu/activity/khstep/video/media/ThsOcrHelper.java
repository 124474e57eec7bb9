/*
 * Recognizes an ID card from a gallery image or from a separate capture screen, and hands the
 * fields to an OpenActionDataCallBack as a string map. recognizeFromIntent decodes and downsamples
 * the picked image on a pool thread. doOcrRecognition runs it through a lazily created static
 * OcrEngine, handleOcrResult applies the rule chains in verifyCardInfo, and buildResultJson packs
 * the fields plus a compressed Base64 image before dispatchResult turns them into the map.
 * startOcr instead launches ThsOcrActivity and relies on OcrMessageHandler to deliver that
 * screen's JSON to the same dispatchResult. Failures on the gallery path end in a retry toast
 * posted to the main thread, not a callback.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.OcrResult;
import com.evtanix.hxocr.rule.ChineseCharRule;
import com.evtanix.hxocr.rule.DigitFreeRule;
import com.evtanix.hxocr.rule.GenderRule;
import com.evtanix.hxocr.rule.IdNumberRule;
import com.evtanix.hxocr.rule.IdValidityHandler;
import com.evtanix.hxocr.rule.NameCharsetRule;
import com.evtanix.hxocr.rule.NameRule;
import com.evtanix.ocr.core.CardInfoModel;
import com.evtanix.ocr.core.OcrEngine;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.ThsOcrActivity;
import com.evtanix.plat.kaihu.api.OnActionFinishListener;
import com.evtanix.plat.kaihu.api.OpenActionDataCallBack;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ImageUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ThreadPoolUtils;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.evtanix.plat.kaihu.util.ToastUtil;

import message.bus.core.base.handler.center.MessageHandler;
import message.bus.core.base.handler.center.MessageCenter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同花顺相册识别
 */
public class ThsOcrHelper {

    private static final String TAG = "e";

    /**
     * Registered with MessageCenter by startOcr and forwards result message 16901 to
     * dispatchResult with the image type and callback captured at start.
     */
    public static class OcrMessageHandler extends MessageHandler {
        private int imageType;
        private OpenActionDataCallBack callBack;

        /**
         * The handler listens only for message 16901, and imageType and callBack are fixed here so
         * the later result is reported for the request that started it.
         */
        private OcrMessageHandler(int imageType, OpenActionDataCallBack callBack) {
            this.imageType = imageType;
            this.callBack = callBack;
            addFilterMessage(16901);
        }

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            switch (what) {
                case 16901:
                    KaiHuLogger.debug(TAG, "同花顺ocr结果");
                    // The message object is cast to JSONObject, and a null object reaches
                    // dispatchResult and is reported as errorNo "1".
                    dispatchResult((JSONObject) obj, imageType, callBack);
                    break;
            }
        }
    }

    /**
     * Compresses the bitmap under the upload size limit from ImageUtils, may save that same
     * compressed stream, and returns it as single-line Base64. Any exception yields an empty
     * string, so imgData is then sent as "".
     */
    private static String encodeBitmapToBase64(Activity activity, int imgType, Bitmap bitmap) {
        try {
            int maxSizeKb = ImageUtils.getMaxUploadSizeLimited(false, 1);
            ByteArrayOutputStream baos = ImageUtils.compressBitmapToSize(bitmap, maxSizeKb);
            saveOcrImage(activity, baos, imgType);
            String imgData = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            return imgData;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Codes 995, 994 and 993 each map to their own string. 996 maps to the timeout string only
     * when isTakePhotoModel is false, and every other case, including 996 in photo mode, falls
     * back to the generic check-error string.
     */
    public static String getErrorMessage(Context context, int code, Boolean isTakePhotoModel) {
        if (code == 995) {
            return context.getString(R.string.kaihu_ths_ocr_id_card_imperfect);
        } else if (code == 994) {
            return context.getString(R.string.kaihu_ths_ocr_id_card_blink);
        } else if (code == 993) {
            return context.getString(R.string.kaihu_ths_ocr_id_card_fuzzy);
        } else if (code == 996 && !isTakePhotoModel) {
            return context.getString(R.string.kaihu_ths_ocr_id_card_timeout);
        }
        return context.getString(R.string.kaihu_ths_ocr_id_card_check_error);
    }

    /**
     * Shared by all calls. It is created on first recognition in doOcrRecognition and released and
     * nulled in buildResultJson after a successful result, so the settings passed at creation stay
     * in force until then.
     */
    private static OcrEngine ocrEngine;

    /**
     * Only the success path reaches the callback. A non-zero result code, a failed rule check or
     * any exception thrown while building the result all end in the same retry toast and no
     * callback.
     */
    private static void handleOcrResult(Activity activity, int imgType, OpenActionDataCallBack callBack, CardInfoModel model) {
        KaiHuLogger.debug(TAG, "同花顺相册识别结果:" + model.toString());
        try {
            if (model.getResultCode() != 0) {
                showToastMessage(activity, R.string.kaihu_ths_ocr_id_card_retry);
            } else {
                boolean verified = verifyCardInfo(imgType, model);
                KaiHuLogger.debug(TAG, "同花顺相册识别强校验结果:" + verified);
                if (verified) {
                    buildResultJson(activity, imgType, callBack, model);
                } else {
                    showToastMessage(activity, R.string.kaihu_ths_ocr_id_card_retry);
                }
            }
        } catch (Exception e) {
            KaiHuLogger.debug(TAG, "同花顺相册识别报错:" + e.getMessage());
            showToastMessage(activity, R.string.kaihu_ths_ocr_id_card_retry);
            e.printStackTrace();
        }
    }

    public static void startOcr(Activity activity, int imageType, boolean needPicEdge, int requestCode, OpenActionDataCallBack callBack) {
        // The handler must be registered before the activity starts so the result message posted
        // by that screen finds it.
        OcrMessageHandler messageHandler = new OcrMessageHandler(imageType, callBack);
        // 注册消息
        MessageCenter.getInstance().register(messageHandler);
        // The boolean imageType == 1 tells the capture screen whether the front side is wanted,
        // and the result arrives through the handler rather than through onActivityResult here.
        IntentUtils.startActivityForResult(activity, ThsOcrActivity.createIntent(activity, imageType == 1, needPicEdge, 1), requestCode);
    }

    private static void saveOcrImage(Activity activity, ByteArrayOutputStream baos, int imgType) {
        // The image is saved only when the SwitchConfig check passes, and the file name depends
        // only on imgType, so each type overwrites its previous file.
        if (SwitchConfig.isLoginEnabledStatic(activity)) {
            ImageUtils.saveStreamToFile(baos, FileUtils.getImageFileByName(activity, "ths_ocr" + imgType + ".jpg"));
        }
    }

    public static void recognizeFromIntent(Intent data, Activity activity, int imageType,
                                        OpenActionDataCallBack callBack, boolean needPicEdge, OnActionFinishListener listener) {
        // Work runs on a pool thread, so the callback is invoked from that thread while toasts are
        // posted to the main thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = data.getData();
                    Bitmap b1 = decodeSampledBitmap(activity, uri);
                    if (b1 != null) {
                        KaiHuLogger.debug(TAG, "ths size: " + b1.getByteCount());
                        // A mutable ARGB_8888 copy is handed to the engine, since the decoded
                        // bitmap may be in another config.
                        Bitmap tmpBmp = b1.copy(Bitmap.Config.ARGB_8888, true);
                        doOcrRecognition(activity, imageType, callBack, needPicEdge, tmpBmp, null);
                    } else {
                        showToastMessage(activity, R.string.kaihu_ths_ocr_id_card_no_img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This sits in finally so the listener fires once whether recognition
                    // succeeded, failed or threw, and passing null to doOcrRecognition keeps it
                    // from firing a second time.
                    if (listener != null) {
                        listener.onActionFinish();
                    }
                }
            }
        });
    }

    /**
     * Back-side rules: ChineseCharRule is linked to IdValidityHandler, and handling starts at the
     * first.
     */
    private static void runBasicCheck(OcrResult ocrResult) {
        ResultHandler basicFirstHandler = new ChineseCharRule();
        ResultHandler basicSecondHandler = new IdValidityHandler();
        basicFirstHandler.setNext(basicSecondHandler);
        basicFirstHandler.handle(ocrResult);
    }

    private static boolean verifyCardInfo(int imageType, CardInfoModel cardInfoModel) {
        boolean isFront = true;
        // Only imageType 2 is treated as the back side, and any other value, including 1, goes
        // through the strict front-side chain.
        if (imageType == 2) {
            isFront = false;
        }
        OcrResult ocrResult = new OcrResult(1001, "", 0L, isFront ? 1 : 2);
        ocrResult.updateFrom(cardInfoModel);
        // The code is reapplied after updateFrom so it stays 1001 even if updateFrom changes it.
        ocrResult.setCode(1001);
        if (isFront) {
            runStrictCheck(ocrResult);
        } else {
            runBasicCheck(ocrResult);
        }
        // The rule handlers record their verdict on ocrResult, which is read back here.
        return ocrResult.isVerified();
    }

    private static Bitmap decodeSampledBitmap(Activity activity, Uri uri) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels, and the stream is
        // reopened for the real decode because the first one is consumed.
        options.inJustDecodeBounds = true;
        InputStream input = activity.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            FileUtils.closeQuietly(input);
        }
        // Calculate inSampleSize
        int inSampleSize = 1;
        final int reqWidth = 400;
        final int reqHeight = 400;
        int width = options.outWidth;
        int height = options.outHeight;
        // Doubles the sample size while both halved sides stay at least 400. For example,
        // 3000x4000 halves to 1500x2000 and then 750x1000, then 375 is under 400, so inSampleSize
        // is 4 and the result is about 750x1000. If the bounds could not be read, outWidth is -1
        // and the loop stops at 1.
        while (true) {
            if (width / 2 < reqWidth || height / 2 < reqHeight) {
                break;
            }
            inSampleSize *= 2;
            width /= 2;
            height /= 2;
        }
        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        input = activity.getContentResolver().openInputStream(uri);
        try {
            // Returns null when the stream cannot be decoded, which recognizeFromIntent turns into
            // the no-image toast.
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            FileUtils.closeQuietly(input);
        }
    }

    private static void showToastMessage(Activity a, int messageResId) {
        // Posted to the main thread because callers run on the pool thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showText(a, a.getString(messageResId));
            }
        });
    }

    private static void buildResultJson(Activity activity, int imageType, OpenActionDataCallBack callBack, CardInfoModel model) throws JSONException {
        JSONObject object = new JSONObject();
        // 获取原始字节数据
        byte[] imageData = model.getImageData();
        // 创建Bitmap
        Bitmap bitmap = Bitmap.createBitmap(model.getWidth(), model.getHeight(), Bitmap.Config.ARGB_8888);
        // The engine's raw bytes are copied straight into an ARGB_8888 bitmap, so imageData must
        // hold at least width*height*4 bytes. A shorter buffer throws, and handleOcrResult then
        // shows the retry toast.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));
        String base64Image = encodeBitmapToBase64(activity, imageType, bitmap);

        object.put("name", model.getName());
        object.put("idNo", model.getIdNo());
        object.put("address", model.getAddress());
        object.put("birthday", model.getBirthdate());
        // Overwrites the raw value with the dashes removed, so yyyy-MM-dd becomes yyyyMMdd, while
        // an empty birthdate stays as returned.
        if (!TextUtils.isEmpty(model.getBirthdate())) {
            object.put("birthday", model.getBirthdate().replace("-", ""));
        }
        // Gender is taken only for type 1, and every other type sends an empty string.
        if (imageType == 1) {
            object.put("gender", model.getGender());
        } else {
            object.put("gender", "");
        }
        object.put("nation", model.getNationality());
        object.put("idIssued", model.getAuthority());
        object.put("startDate", "");
        object.put("endDate", "");
        // The validity period is split on 至, and only an exact two-part result fills the dates.
        // For example, "A至B" gives startDate A and endDate B, and anything else leaves both empty.
        if (!TextUtils.isEmpty(model.getDuration())) {
            String[] time = model.getDuration().split("至");
            if (time.length == 2) {
                object.put("startDate", time[0]);
                object.put("endDate", time[1]);
            }
        }
        object.put("imgData", base64Image);
        // 释放引擎资源
        ocrEngine.release();
        ocrEngine = null;
        dispatchResult(object, imageType, callBack);
    }

    private static void doOcrRecognition(Activity activity, int imageType,
                                        OpenActionDataCallBack callBack, boolean needPicEdge, Bitmap tmpBmp, OnActionFinishListener listener) {
        // 仅首次使用时初始化引擎
        if (ocrEngine == null) {
            ocrEngine = new OcrEngine();
            boolean isCheck = KaihuManager.getInstance().isOcrCheckEnabled(activity);
            ocrEngine.start(activity, needPicEdge ? 30 : -1, KaihuManager.getInstance().getReflectThreshold(isCheck), false);
        }
        // imageType 1 asks the engine for side 1, and any other value asks for side 2.
        int cardSide = imageType == 1 ? 1 : 2;
        boolean isCheck = KaihuManager.getInstance().isOcrCheckEnabled(activity);
        CardInfoModel verifyResult = ocrEngine.doOcr(tmpBmp, cardSide, KaihuManager.getInstance().getQualityThreshold(isCheck, imageType == 1));
        handleOcrResult(activity, imageType, callBack, verifyResult);
        if (listener != null) {
            listener.onActionFinish();
        }
    }

    private static void runStrictCheck(OcrResult ocrResult) {
        // strict rules
        ResultHandler fixedNameHandler = new NameRule();
        ResultHandler fixedDigitHandler = new DigitFreeRule();
        ResultHandler fixedGenderHandler = new GenderRule();
        ResultHandler fixedChineseHandler = new NameCharsetRule();
        ResultHandler fixedIdHandler = new IdNumberRule();

        // The five front-side rules are linked through chained setNext calls, and handling starts
        // at NameRule.
        fixedNameHandler.setNext(fixedDigitHandler)
                .setNext(fixedGenderHandler)
                .setNext(fixedChineseHandler)
                .setNext(fixedIdHandler);

        fixedNameHandler.handle(ocrResult);
    }

    private static void dispatchResult(final JSONObject object, final int imageType, final OpenActionDataCallBack callBack) {
        // A non-null object yields errorNo "0" with every field copied via optString, so a missing
        // key becomes "". A null object yields errorNo "1" with only an error message, and nothing
        // is sent if callBack is null.
        if (null != object) {
            KaiHuLogger.debug(TAG, "transformThsOcrResult:0");
            Map<String, Object> map = new HashMap<>();
            map.put("errorNo", "0");
            map.put("errorInfo", "");
            map.put("imgType", String.valueOf(imageType));
            map.put("name", object.optString("name"));
            map.put("idNo", object.optString("idNo"));
            map.put("address", object.optString("address"));
            map.put("birthday", object.optString("birthday"));
            map.put("gender", object.optString("gender"));
            map.put("nation", object.optString("nation"));
            map.put("idIssued", object.optString("idIssued"));
            map.put("startDate", object.optString("startDate"));
            map.put("endDate", object.optString("endDate"));
            map.put("imgData", object.optString("imgData"));
            if (callBack != null) {
                callBack.onDataCallBack(map);
            }
        } else {
            if (callBack != null) {
                KaiHuLogger.debug(TAG, "transformThsOcrResult:1");
                Map<String, Object> map = new HashMap<>();
                map.put("errorNo", "1");
                map.put("errorInfo", "返回数据异常");
                callBack.onDataCallBack(map);
            }
        }
    }


}
