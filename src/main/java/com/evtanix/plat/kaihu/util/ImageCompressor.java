package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/**
 * Compresses a picture file into a JPEG target off the main thread:
 * with(ctx).source(path).target(file).quality(q).callback(cb).start(). The callback hears
 * onStart, may rework the decoded bitmap in onPreCompress, and gets the written file in onFinish
 * (null when the source cannot be read or the target written). q is the largest size in KB, as
 * UploadPicLayout's quality (230, 180 or 50).
 */
public class ImageCompressor {
    /** Sources are decoded sampled down to about this many pixels on the longer side. */
    private static final int MAX_DECODE_SIDE = 2048;

    private String source;
    private File target;
    private int quality = 80;
    private CompressCallback callback;

    private ImageCompressor() {
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor();
    }

    public ImageCompressor source(String path) {
        this.source = path;
        return this;
    }

    public ImageCompressor target(File file) {
        this.target = file;
        return this;
    }

    public ImageCompressor quality(int quality) {
        this.quality = quality;
        return this;
    }

    public ImageCompressor callback(CompressCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                File result = compress();
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        });
    }

    File compress() {
        if (source == null || target == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_DECODE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            return null;
        }
        if (callback != null) {
            Bitmap reworked = callback.onPreCompress(bitmap);
            if (reworked != null) {
                bitmap = reworked;
            }
        }
        return ImageUtils.saveStreamToFile(ImageUtils.compressBitmapToSize(bitmap, quality), target);
    }

    /**
     * The bitmap turned by degree (clockwise); 0 returns it as it is.
     */
    public static Bitmap rotate(int degree, Bitmap bitmap) {
        if (degree % 360 == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public interface CompressCallback {
        void onStart();

        Bitmap onPreCompress(Bitmap originBmp);

        void onFinish(File destFile);
    }
}
