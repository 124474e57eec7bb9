package com.jalvirex.mobile.account_pa.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pingan.paphone.GlobalConstants;

import java.io.ByteArrayOutputStream;

/** Decodes pictures scaled down to a size, and compresses them for upload. */
public class PictureUtils {

    /**
     * The picture at path decoded at the largest power-of-two reduction that still covers
     * width x height (or reqWidth x reqHeight swapped, when the picture is landscape and
     * keepOrientation is false); null if it cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight, boolean keepOrientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int w = reqWidth;
        int h = reqHeight;
        if (!keepOrientation && options.outWidth > options.outHeight && reqWidth < reqHeight) {
            w = reqHeight;
            h = reqWidth;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The picture scaled down to about width x height and compressed as JPEG, lowering the
     * quality until it is no larger than GlobalConstants.picompressionMin kB (when that is set);
     * null if the picture cannot be decoded.
     */
    public static byte[] getSmallBitmapBytes(String path, int width, int height, String fileType) {
        Bitmap bitmap = getSmallBitmap(path, width, height, false);
        if (bitmap == null) {
            return null;
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        int limit = GlobalConstants.picompressionMin * 1024;
        while (limit > 0 && out.size() > limit && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    private static int sampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int size = 1;
        while (reqWidth > 0 && reqHeight > 0 && outWidth / (size * 2) >= reqWidth && outHeight / (size * 2) >= reqHeight) {
            size *= 2;
        }
        return size;
    }
}
