/*
 * Prepares ID-card photos for upload and starts card scans. copyAndCompress chains the steps: copy
 * the picked image to a file, decode it subsampled near the target width, and scale it to fit the
 * frame. It then re-encodes as JPEG with falling quality until the size fits, and writes the bytes
 * back over the copy. Front images get a 400×400 frame and 50 KB, others 800×800 and 230 KB. Scan
 * entry points request the camera permission through callback objects and pass CardScanner a
 * capture threshold, while CardScanCallback turns occluded results into failures and shows a
 * dialog.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.BankCardScanner;
import com.evtanix.plat.kaihu.manager.CameraManager2;
import com.evtanix.plat.kaihu.manager.CardScanner;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.QsChecker;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import dalravex.exocrengine.EXIDCardResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtil2 {
    private static final String TAG = "E";

    /**
     * Both sides get the same limit, 400 for front images and 800 otherwise.
     */
    public static CameraManager2.FrameSize getMaxUploadDimension(boolean front) {
        int UIWid = front ? 400 : 800;
        int UIHei = UIWid;
        Logger2.log(TAG, "getMaxUploadWid UIWid " + UIWid + " UIHei " + UIHei);
        return new CameraManager2.FrameSize(UIWid, UIHei);
    }

    /**
     * Encodes at quality 100. While the result is above max and quality is above 20, it re-encodes
     * at the current quality and then lowers it by 5 or 2. Sizes are whole kilobytes from integer
     * division. Example: 300 KB against 230 gives step 2. The loop ends once an encode fits or
     * quality has dropped to 20 or below, so the result can still exceed max. A null bitmap gives
     * an empty stream.
     */
    public static ByteArrayOutputStream compressBitmap(final Bitmap bm, final int max) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (bm != null) {
            int quality = 100;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            int len = bos.toByteArray().length / 1024;
            while (len > max && quality > 20) {
                Logger2.log(TAG, "len " + len);
                bos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                len = bos.toByteArray().length / 1024;
                int step = getQualityStep(len, max);
                quality -= step;
            }
        }
        return bos;
    }

    /**
     * Returns 15 when QsChecker.isQs75 holds for the context, otherwise 50, including for a null
     * context.
     */
    static int getCaptureThreshold(Context context) {
        return context == null ? 50 :
                (QsChecker.isQs75(context) ? 15 : 50);
    }

    /**
     * Uses the integer ratio len/max. Under 2, meaning less than double the limit, the step is 2;
     * otherwise it is 5. For example 500/230 = 2 gives 5, and 300/230 = 1 gives 2. max must not be
     * zero, or the division throws.
     */
    private static int getQualityStep(int len, int max) {
        int step = 5;
        int ratio = len / max;
        if (ratio < 2) {
            step = 2;
        }
        Logger2.log(TAG, "decrease quality step " + step);
        return step;
    }

    /**
     * Subsamples against the frame width, then scales. If scaling yields null, the subsampled
     * bitmap is returned, which is itself null when decoding failed.
     */
    public static Bitmap decodeForSize(Context context, Uri uri, CameraManager2.FrameSize frameSize) {
        Bitmap src = decodeSampled(context, uri, frameSize.width);
        Bitmap scaled = scaleBitmap(src, frameSize);
        return scaled != null ? scaled : src;
    }

    public static int getMaxUploadSize(boolean front) {
        int max = front ? 50 : 230;
        Logger2.log(TAG, "getMaxUploadSize " + max);
        return max;
    }

    /**
     * Makes two passes over the URI. The first reads only the bounds; the second decodes with
     * inSampleSize = round(longer side / max), never below 1. Example: 3000×2000 with max 800
     * gives round(3.75) = 4.
     */
    public static Bitmap decodeSampled(final Context context, final Uri uri, final int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeUri(context, uri, options);
        final int originalWid = options.outWidth;
        final int originalHei = options.outHeight;
        int sample = Math.round(Math.max(originalWid, originalHei) / (float) max);
        if (sample < 1) {
            sample = 1;
        }
        Logger2.log(TAG, "originalWid " + originalWid + " originalHei " + originalHei + " sampleSize " + sample);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;

        Bitmap decoded = decodeUri(context, uri, options);
        return decoded;
    }

    /**
     * Opening through the content resolver handles both content and file URIs. Any exception is
     * printed and null returned. With inJustDecodeBounds set, the result is null and only the
     * option fields are filled.
     */
    public static Bitmap decodeUri(final Context context, final Uri uri, final BitmapFactory.Options options) {
        final ContentResolver resolver = context.getContentResolver();
        Bitmap decoded = null;
        try {
            final InputStream input = resolver.openInputStream(uri);
            decoded = BitmapFactory.decodeStream(input, null, options);
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Picks w×h to fit the frame while keeping the aspect ratio. When both sides are smaller, w
     * and h are zeroed and the source is returned unscaled. Example with 800×800: 1600×1200 gives
     * rw = 1,280,000 > rh = 960,000, so h = 960000/1600 = 600 and w stays 800. When a new bitmap
     * is made, the source is recycled, so callers must not use it afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap source, CameraManager2.FrameSize frameSize) {
        if (source == null)
            return source;
        final int maxWid = frameSize.width;
        final int maxHei = frameSize.height;
        final int oh = source.getHeight();
        final int ow = source.getWidth();
        int w = maxWid;
        int h = maxHei;
        if (ow > maxWid && oh < maxHei) {
            h = oh * maxWid / ow;
        } else if (ow < maxWid && oh < maxHei) {
            w = 0;
            h = 0;
        } else if (ow > maxWid && oh > maxHei) {
            int rw = ow * maxHei;
            int rh = oh * maxWid;
            if (rw > rh) {
                h = rh / ow;
            } else {
                w = rw / oh;
            }
        } else if (ow * maxHei > oh * maxWid) {
            h = oh * maxWid / ow;
        } else {
            w = ow * maxHei / oh;
        }
        Bitmap scaled;
        if (w != 0 && h != 0) {
            scaled = Bitmap.createScaledBitmap(source, w, h, true);
        } else {
            scaled = source;
        }
        if (scaled == null) {
            return scaled;
        }
        if (scaled != source && !source.isRecycled()) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * Returns dest's file URI, or null when src is null or the copy can't be decoded. The
     * compressed JPEG replaces dest's contents.
     */
    public static Uri copyAndCompress(Context context, Uri src, File dest, boolean front) {
        if (src == null) {
            return null;
        }
        copyUriToFile(context, src, dest);
        Uri copied = Uri.fromFile(dest);

        Bitmap decoded = decodeForSize(context, copied, ImageUtil2.getMaxUploadDimension(front));
        if (decoded == null) {
            return null;
        }
        ByteArrayOutputStream bos = compressBitmap(decoded, ImageUtil2.getMaxUploadSize(front));
        writeStreamToFile(bos, dest);
        return copied;
    }

    /**
     * Returns destFile once written, or null for a null stream or an I/O failure. An existing file
     * is deleted first, and opening the output stream creates it again.
     */
    public static File writeStreamToFile(ByteArrayOutputStream bos, File destFile) {
        File file = null;
        if (bos != null) {
            byte[] data = bos.toByteArray();
            try {
                if (!destFile.exists()) {
                    destFile.createNewFile();
                } else {
                    destFile.delete();
                }
                FileOutputStream out = new FileOutputStream(destFile);
                try {
                    out.write(data);
                    out.flush();
                } finally {
                    out.close();
                }
                file = destFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * Copies in 2 KB chunks from the filesystem path the URI resolves to. If no path resolves,
     * nothing is written; errors are printed, not thrown.
     */
    public static void copyUriToFile(Context context, Uri uri, File dest) {
        String filePath = getFilePath(context, uri);
        if (!TextUtils.isEmpty(filePath)) {
            try {
                FileInputStream fis = new FileInputStream(filePath);
                try {
                    FileOutputStream fos = new FileOutputStream(dest);
                    try {
                        byte[] data = new byte[2048];
                        int read = -1;
                        while ((read = fis.read(data)) != -1) {
                            fos.write(data, 0, read);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A content URI is looked up in the MediaStore DATA column of the first row, which needs an
     * Activity context because the cast throws otherwise. A file URI gives its path. Any other
     * scheme, or a null or empty cursor, gives null.
     */
    public static String getFilePath(Context context, Uri uri) {
        String filePath;
        final String scheme = uri.getScheme();
        Logger2.log(TAG, "scheme " + scheme);
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            final String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Activity activity = (Activity) context;
            Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int property = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.moveToFirst() ? cursor.getString(property) : null;
            } else {
                filePath = null;
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else {
            filePath = null;
        }
        Logger2.log(TAG, "path " + filePath);
        return filePath;
    }

    /**
     * The bank-card scan starts only after ResultCallback sees every permission granted; on denial
     * nothing happens.
     */
    public static void requestCameraPermission(Context context, BankCardScanner.ScanListener callback) {
        PermissionHelper.request(context, new ResultCallback(context, callback), new Permission[]{Permission.CAMERA});
    }

    /**
     * rotate both selects a rotated bitmap and is passed on to the scanner, as
     * RotatedPhotoCallback shows.
     */
    public static <T extends CardScanner.ScanListener> void scanWithCamera(Context context, boolean front, T callback, boolean rotate) {
        PermissionHelper.request(context, new RotatedPhotoCallback(context, rotate, front, callback), new Permission[]{Permission.CAMERA});
    }

    /**
     * Treats the intent's data as a raw path.
     */
    public static <T extends CardScanner.ScanListener> void scanFromIntent(Context context, boolean front, Intent data, T callback) {
        scanFromIntent(context, front, true, data, callback);
    }

    public static <T extends CardScanner.ScanListener> void scanFromIntent(Context context, boolean front, boolean isRawPath, Intent data, T callback) {
        CardScanner manager = CardScanner.getInstance();
        manager.startScanFromIntent(context, front, isRawPath, data, callback, getCaptureThreshold(context));
    }


    /**
     * Reports an occluded successful result (occlusion 1) to onCardDetect as a failure when a
     * context exists and KaihuManager enables the OCR popup. The dialog follows through
     * DialogHandler. mHandler is created without a looper argument, so it binds to the
     * constructing thread's looper and subclasses must be instantiated on a looper thread.
     */
    public abstract static class CardScanCallback implements CardScanner.ScanListener {
        private Handler mHandler = new DialogHandler(this);

        /**
         * A null context shows nothing; the positive button has no listener, so it only closes the
         * dialog.
         */
        final void showEclipsingDialog(Context context) {
            if (context == null) {
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(context, true);
            dialog.setMessage("身份证有遮挡，请重新上传");
            dialog.setTitle("提示");
            dialog.setPositiveButton(R.string.sure, null);

            dialog.show();
        }

        @Override
        public void onCardDetected(boolean success, EXIDCardResult cardInfo) {
            boolean detected = success;
            if (detected && cardInfo != null) {
                Context context = getContexts();
                if (cardInfo.occlusion == 1
                        && context != null
                        && KaihuManager.getInstance().isOcrPop(context)) {
                    detected = false;
                    // The dialog appears 1000 ms later and fetches the context again when the
                    // message arrives, so that context can differ from the one checked here.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            onCardDetect(detected, cardInfo);
        }

        public abstract android.content.Context getContexts();

        public abstract void onCardDetect(boolean success, EXIDCardResult cardInfo);
    }
}
