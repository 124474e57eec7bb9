package com.evtanix.plat.kaihu.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.TaskRunner;

import dalravex.cardrec.CardRecognizer;
import dalravex.exocrengine.EXIDCardResult;

/**
 * Drives ID card recognition from the camera or from a picked image. The result is reported
 * through ScanListener.
 */
public class CardScanner {
    public static long lastStartTime;
    static final String TAG = "u";
    EXIDCardResult cardResult;
    boolean scanSuccess;
    boolean frontMode;
    ScanListener listener;
    ProgressDialog progressDialog;
    /**
     * Handler() binds to the looper of the thread that constructs the instance, which is the first
     * caller of getInstance(). That thread must have a Looper.
     */
    Handler resultHandler = new ScanMessageHandler(this);

    private sdk.callback.ScanCallback scanCallback = new ScanCallback(this);
    private boolean showProgress = true;
    private String customPackage = null;

    private CardScanner() {

    }

    public static CardScanner getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The capture screen opens and releases the camera itself; what the scan still holds here is
     * the border-prompt picture handed to the recognizer, which is let go.
     */
    final void releaseCamera() {
        CardRecognizer.getInstance().setBitmap(null);
    }

    /**
     * Pending result messages are dropped first, so a stale result cannot reach a listener after
     * it is cleared. The result bitmap is recycled, so callers must not keep using it.
     */
    public void reset() {
        resultHandler.removeCallbacksAndMessages(null);
        listener = null;
        if (cardResult != null) {
            Bitmap bitmap = cardResult.cardImage;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        cardResult = null;
        scanSuccess = false;
    }

    /**
     * context starts the recognizer's capture screen.
     */
    public void startScan(Context context, boolean isBackSide, ScanListener listener,
                          boolean detectBorder, Bitmap imageSource, int imageSize) {
        lastStartTime = System.currentTimeMillis();
        this.listener = listener;
        // Border prompt settings are applied only when an image source is given. Otherwise
        // CardRecognizer.init() is used instead. The recognizer has no side switch: the side read
        // comes back in the result's type (1 front, 2 back).
        if (detectBorder && imageSource != null) {
            CardRecognizer.getInstance().setBitmap(imageSource);
            String tipMessage = context.getResources().getString(R.string.kaihu_idcard_scan_tip);
            CardRecognizer.getInstance().setFrontTip(tipMessage);
            CardRecognizer.getInstance().setBackTip(tipMessage);
            CardRecognizer.getInstance().setTipColor(context.getResources().getColor(R.color.kaihu_idcard_scan_tip));
        } else {
            CardRecognizer.init();
        }
        configureScanner(context, true, imageSize);
        CardRecognizer.getInstance().start(scanCallback, context, CardRecognizer.CardType.DALRAVEXCardTypeIDCARD);
    }

    public <T extends ScanListener> void startScanFromIntent(Context context, boolean isFront,
            boolean showScanPrompt, Intent data, T listener, int imageSize) {
        configureScanner(context, false, imageSize);
        this.listener = listener;
        frontMode = isFront;
        // Stored on the instance, so it also applies to later decodeImage() calls.
        showProgress = showScanPrompt;
        decodeImage(context, data);
    }

    final void recognizePhoto(Bitmap photo) {
        // A fresh result exists before recognition starts, so the callbacks never write into a
        // previous scan's result.
        cardResult = new EXIDCardResult();
        CardRecognizer.getInstance().recognize(new PhotoRecCallback(this, photo), photo, CardRecognizer.CardType.DALRAVEXCardTypeIDCARD);
    }

    public void decodeImage(Context context, Intent data) {
        // The dialog is shown before the task is queued, so the task's finally block can dismiss
        // it.
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, null, "正在识别，请稍候", false, false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        TaskRunner.execute(new DecodeImageTask(this, data, context));
    }

    private void configureScanner(Context context, boolean draw, int imageSize) {
        // The recognizer takes the Activity and resolves its own resources in start(); it has no
        // package-name setting, so customPackage is not handed on.
        CardRecognizer.getInstance().setCaptureEnabled(false);
        CardRecognizer.getInstance().setShowHint(false);
        CardRecognizer.getInstance().setShowCorner(false);
        CardRecognizer.getInstance().setBorderVisible(draw);
        CardRecognizer.getInstance().setImageMode(CardRecognizer.ImageMode.IMAGEMODE_HIGH, imageSize);
    }

    public interface ScanListener {
        void onCardDetected(boolean success, EXIDCardResult result);

        void onCameraDenied();
    }

    private static class InstanceHolder {
        private static CardScanner instance = new CardScanner();
    }
}
