package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evtanix.plat.kaihu.camera.CameraSizeUtil.ImageLoadOption;
import com.evtanix.plat.kaihu.support.CameraManager2;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Loading, scaling and encoding of the upload pages' pictures, over ImageUtils: a picture is
 * decoded sampled and scaled into the option's box (400 square for the small/low-quality case, 800
 * otherwise, as ImageUtils' upload limits).
 */
public class BitmapUtil {

    public static ImageLoadOption createLoadOption(boolean lowQuality) {
        CameraManager2.Dimension limit = ImageUtils.getUploadLimitSize(lowQuality);
        return new ImageLoadOption(limit.width, limit.height);
    }

    public static ImageLoadOption getLoadOption(boolean lowQuality) {
        return createLoadOption(lowQuality);
    }

    /**
     * Null when the picture cannot be read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, ImageLoadOption option) {
        return ImageUtils.decodeScaledBitmap(context, uri, option);
    }

    public static Bitmap loadBitmap(Context context, Uri uri, ImageLoadOption option) {
        return decodeBitmap(context, uri, option);
    }

    /**
     * A file uri, decoded sampled and scaled into the box.
     */
    public static Bitmap decodeBitmap(Uri fileUri, ImageLoadOption option) {
        if (fileUri == null || fileUri.getPath() == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUri.getPath(), options);
        int sample = Math.round(Math.max(options.outWidth, options.outHeight) / (float) Math.max(option.width, 1));
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(sample, 1);
        Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
        Bitmap scaled = ImageUtils.scaleToLimit(bitmap, option);
        return scaled != null ? scaled : bitmap;
    }

    public static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options) {
        return ImageUtils.decodeBitmapFromUri(context, uri, options);
    }

    /**
     * The picture sampled down to about maxSize, saved as a JPEG in the cache folder; null when it
     * cannot be read or written.
     */
    public static Uri getScaledUri(Context context, Uri uri, int maxSize) {
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(context, uri, maxSize);
        if (bitmap == null) {
            return null;
        }
        File file = new File(FileUtils.getCachePath(context), "scaled_" + System.currentTimeMillis() + ".jpg");
        File saved = ImageUtils.saveStreamToFile(compress(bitmap, 100), file);
        bitmap.recycle();
        return saved == null ? null : Uri.fromFile(saved);
    }

    /**
     * Before compression a picture is brought into the upload box (800 square).
     */
    public static Bitmap preprocess(Bitmap bitmap) {
        Bitmap scaled = ImageUtils.scaleToLimit(bitmap, ImageUtils.getUploadLimitSize(false));
        return scaled != null ? scaled : bitmap;
    }

    public static ByteArrayOutputStream compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out;
    }

    public static byte[] toBytes(Bitmap bitmap, int quality) {
        return BitmapCompressor.compressToJpeg(bitmap, quality);
    }

    public static byte[] toBytes(Bitmap bitmap) {
        return toBytes(bitmap, 100);
    }
}
