/*
 * Turns a picked image Uri into a downsampled bitmap and hands it to CardScanner.recognizePhoto.
 * It then posts an empty message to the scanner's resultHandler, so the listener is told on that
 * handler's thread. Any failure becomes an unsuccessful empty result that is still posted. The
 * progress dialog is dismissed either way.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

import dalravex.exocrengine.EXIDCardResult;

class DecodeImageTask implements Runnable {
    final CardScanner scanner;
    final Intent intent;
    final Context context;

    DecodeImageTask(CardScanner scanner, Intent data, Context context) {
        this.scanner = scanner;
        intent = data;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Uri uri = intent.getData();
            ContentResolver resolver = context.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. That stream is consumed, so a second
            // stream is opened for the pixels.
            options.inJustDecodeBounds = true;
            try (InputStream boundsStream = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            int heigth = options.outHeight;
            int width = options.outWidth;
            Log.w(CardScanner.TAG, " width: " + width + " heigth:" + heigth);
            // longSide holds the smaller dimension. For example, 3000x4000 gives 3000, which is
            // above 1000, so inSampleSize = (int)(3000/500.0f) = 6. A value of 1000 or less keeps
            // 1.
            int longSide = Math.min(heigth, width);
            int inSampleSize = 1;
            if (longSide > 1000) {
                inSampleSize = (int) (longSide / 500.0f);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap photoOriginal;
            try (InputStream pixelStream = resolver.openInputStream(uri)) {
                photoOriginal = BitmapFactory.decodeStream(pixelStream, null, options);
            }
            // If decoding returned null, this line throws and the catch below reports a failure.
            Log.w(CardScanner.TAG, "size: " + photoOriginal.getByteCount() + " width: "
                    + photoOriginal.getWidth() + " heigth:" + photoOriginal.getHeight()
                    + "inSampleSize:" + inSampleSize);
            scanner.recognizePhoto(photoOriginal);
            // Sent after recognizePhoto returns. ScanMessageHandler then reads whatever
            // scanSuccess and cardResult hold when it runs.
            scanner.resultHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            Log.e(CardScanner.TAG, e.getMessage());
            scanner.scanSuccess = false;
            scanner.cardResult = new EXIDCardResult();
            scanner.cardResult.setBitmaps(null, null);
            scanner.resultHandler.sendEmptyMessage(0);
        } finally {
            if (scanner.progressDialog != null) {
                scanner.progressDialog.dismiss();
            }
        }
    }
}
