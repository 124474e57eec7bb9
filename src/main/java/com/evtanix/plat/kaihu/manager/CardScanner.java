package com.evtanix.plat.kaihu.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evtanix.plat.kaihu.util.TaskRunner;

import dalravex.cardrec.D;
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

    private b.a.a_2 scanCallback = new ScanCallback(this);
    private boolean showProgress = true;
    private String customPackage = null;

    private CardScanner() {

    }

    public static CardScanner getInstance() {
        return InstanceHolder.instance;
    }

    final void releaseCamera() {
        b.a.c_2.b().a();
    }

    /**
     * Pending result messages are dropped first, so a stale result cannot reach a listener after
     * it is cleared. The result bitmap is recycled, so callers must not keep using it.
     */
    public void reset() {
        resultHandler.removeCallbacksAndMessages(null);
        listener = null;
        if (cardResult != null) {
            Bitmap bitmap = cardResult.l;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        cardResult = null;
        scanSuccess = false;
    }

    /**
     * context must be an Activity, because configureScanner casts it.
     */
    public void startScan(Context context, boolean isBackSide, ScanListener listener,
                          boolean detectBorder, Bitmap imageSource, int imageSize) {
        lastStartTime = System.currentTimeMillis();
        this.listener = listener;
        // Border prompt settings are applied only when an image source is given. Otherwise D.x()
        // is used instead.
        if (detectBorder && imageSource != null) {
            D.c().b(imageSource);
            String tipMessage = context.getResources().getString(b.e_2.a);
            D.c().c(tipMessage);
            D.c().b(tipMessage);
            D.c().a(context.getResources().getColor(b.a_2.a));
        } else {
            D.x();
        }
        configureScanner(context, true, imageSize);
        D.c().c(isBackSide);
        D.c().a(scanCallback, context, D.b_2.DALRAVEXCardTypeIDCARD);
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

    final void recognizePhoto(Bitmap b) {
        // A fresh result exists before recognition starts, so the callbacks never write into a
        // previous scan's result.
        cardResult = new EXIDCardResult();
        D.c().a(new PhotoRecCallback(this, b), b, D.b_2.DALRAVEXCardTypeIDCARD);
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
        b.a.c_2.b().a((Activity) context);

        D.c().b(false);
        D.c().f(false);
        D.c().e(false);
        D.c().g(draw);
        D.c().a(D.c_2.IMAGEMODE_HIGH, imageSize);
        // Falls back to the app package when customPackage is null.
        D.c().a(customPackage == null
                ? "com.evtanix.plat.kaihu" : customPackage);
    }

    public interface ScanListener {
        void onCardDetected(boolean success, EXIDCardResult result);

        void onCameraDenied();
    }

    private static class InstanceHolder {
        private static CardScanner instance = new CardScanner();
    }
}
