/*
 * Prepares pictures for upload. It picks size and dimension limits by whether the picture is a
 * front card, decodes a Uri with subsampling, fits the bitmap into a box, and lowers JPEG quality
 * until the data fits a kilobyte limit. compressAlbumImage chains the steps: copyUriToFile finds a
 * path through getFilePathFromUri, decodeScaledBitmap runs decodeSampledBitmap and then
 * scaleToLimit, compressBitmapToSize recompresses, and saveStreamToFile writes the bytes.
 * scaleToLimit may recycle the bitmap it is given, so callers must keep only the returned one.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.support.CameraManager2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {
    private static final String TAG = "q";

    /**
     * The step is 5 when the size is at least twice the limit and 2 otherwise. With a 50 KB limit,
     * 130 KB gives div 2 and step 5, while 80 KB gives div 1 and step 2.
     */
    private static int getQualityStep(int len, int maxUploadSize) {
        int div = len / maxUploadSize;
        int qualityStep = 2;
        if (div >= 2) {
            qualityStep = 5;
        }
        KaiHuLogger.debug(TAG, "decrease quality step " + qualityStep);
        return qualityStep;
    }

    /** JPEG quality of pictures sent as they are (no size limit to meet), as the uploads use. */
    public static int getDefaultQuality() {
        return 80;
    }

    public static int getKilobyteFactor() {
        return 1024;
    }

    /**
     * Limits are in kilobytes, which matches how compressBitmapToSize measures length: 50 for a
     * front card and 1024 otherwise.
     */
    public static int getMaxUploadSize(boolean isFrontCard) {
        int maxUploadSize = isFrontCard ? 50 : 1024;
        KaiHuLogger.debug(TAG, "getMaxUploadSize " + maxUploadSize);
        return maxUploadSize;
    }


    public static int getMaxUploadSizeLimited(boolean isFrontCard, int otherImageSize) {
        // otherImageSize is multiplied by 1024, so 2 gives 2048; a front card stays at 50 whatever
        // otherImageSize is.
        int maxUploadSize = isFrontCard ? 50 : otherImageSize * 1024;
        KaiHuLogger.debug(TAG, "getMaxUploadSize " + maxUploadSize);
        return maxUploadSize;
    }

    public static CameraManager2.Dimension getUploadLimitSize(boolean isFrontCard) {
        // The box is square, 400x400 for a front card and 800x800 otherwise, because width and
        // height both take maxUploadWid.
        int maxUploadWid = isFrontCard ? 400 : 800;
        int UIWid = maxUploadWid;

        int UIHei = maxUploadWid;

        KaiHuLogger.debug(TAG, "getMaxUploadWid UIWid " + UIWid + " UIHei " + UIHei);
        return new CameraManager2.Dimension(UIWid, UIHei);
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxImgWid) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        decodeBitmapFromUri(context, uri, options);
        int originalWid = options.outWidth;
        int originalHei = options.outHeight;
        int oriMax = originalWid > originalHei ? originalWid : originalHei;
        // The sample size is the longer side divided by the limit, rounded: 4000x3000 with a limit
        // of 800 gives 5. Small images round to 0, as 300 over 800 does, and are clamped to 1
        // below.
        int sampleSize = Math.round((float) oriMax / (float) maxImgWid);

        if (sampleSize < 1) {
            sampleSize = 1;
        }

        KaiHuLogger.debug(TAG, "originalWid " + originalWid + " originalHei " + originalHei + " sampleSize " + sampleSize);

        // The same options are reused for the real decode, now with inSampleSize set.
        // decodeBitmapFromUri opens a fresh stream on each call, because the first pass consumed
        // its own stream.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap b = decodeBitmapFromUri(context, uri, options);
        return b;
    }

    /**
     * Returns null when the stream cannot be opened, when the data does not decode, or when any
     * exception occurs; in the bounds-only pass it also yields no bitmap. A stream that was opened
     * is closed.
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri, BitmapFactory.Options options) {
        ContentResolver resolver = context.getContentResolver();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeScaledBitmap(Context context, Uri uri, CameraManager2.Dimension maxUploadWidHei) {
        // Subsampling uses only the box width; with the square boxes from getUploadLimitSize, that
        // equals the height. If scaling yields null, the sampled bitmap is returned.
        Bitmap bitmap = decodeSampledBitmap(context, uri, maxUploadWidHei.width);
        Bitmap resultBmp = scaleToLimit(bitmap, maxUploadWidHei);
        if (resultBmp != null) {
            bitmap = resultBmp;
        }
        return bitmap;
    }

    /**
     * Aspect ratio is kept. Example: 1600x1000 in an 800x800 box is width-bound, since 1600*800 >
     * 1000*800, and gives 800x500. Every case not matched earlier, including a side exactly equal
     * to its limit, fits the box by whichever side is bound.
     */
    public static Bitmap scaleToLimit(Bitmap bitmap, CameraManager2.Dimension maxUploadWidHei) {
        if (bitmap == null) {
            return null;
        }
        int maxUploadWid = maxUploadWidHei.width;
        int maxUploadHei = maxUploadWidHei.height;
        Bitmap resultBitmap = bitmap;
        int newWid = 0;
        int newHei = 0;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Only the width is over the limit, so the image is fitted to the width: 1000x600 in an
        // 800x800 box becomes 800x480.
        if (width > maxUploadWid && height < maxUploadHei) {
            newWid = maxUploadWid;
            newHei = height * newWid / width;
        } else if (width < maxUploadWid && height < maxUploadHei) {
            // within limits: keep the original size
        } else if (width > maxUploadWid && height > maxUploadHei) {
            // Cross-multiplying compares the two aspect ratios without using floating point.
            if (width * maxUploadHei > height * maxUploadWid) {
                newHei = height * maxUploadWid / width;
                newWid = maxUploadWid;
            } else {
                newWid = width * maxUploadHei / height;
                newHei = maxUploadHei;
            }
        } else {
            // This branch also handles a height over the limit with the width under it, as
            // 600x1000 in 800x800 giving 480x800. It also handles a side exactly equal to its
            // limit, as 800x600 giving 800x600 again.
            if (width * maxUploadHei > height * maxUploadWid) {
                newHei = height * maxUploadWid / width;
                newWid = maxUploadWid;
            } else {
                newHei = maxUploadHei;
                newWid = width * newHei / height;
            }
        }
        // Both sizes stay 0 in the keep-size branch, so no new bitmap is made. A side that
        // truncates to 0, as 2000x1 giving 800x0, also skips scaling.
        if (newWid != 0 && newHei != 0) {
            resultBitmap = Bitmap.createScaledBitmap(bitmap, newWid, newHei, true);
        }
        // The input is recycled only when the result is a different object, so the identity check
        // keeps the returned bitmap from being recycled.
        if (resultBitmap != null && resultBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resultBitmap;
    }


    /**
     * compressedFile is written twice: first as a raw copy of the album image to decode from, then
     * overwritten with the compressed JPEG. The returned Uri points to compressedFile, or is null
     * when nothing decodes from the copy, as when the copy fails or no file path resolves.
     */
    public static Uri compressAlbumImage(Context context, Uri albumUri, File compressedFile, boolean isFrontCard) {
        if (albumUri == null) {
            return null;
        }
        // Copy failures are only printed. The decode below then reads whatever compressedFile
        // already holds, or returns null when that file does not exist.
        copyUriToFile(context, albumUri, compressedFile);
        Uri zipUri = Uri.fromFile(compressedFile);
        CameraManager2.Dimension maxUploadWidHei = getUploadLimitSize(isFrontCard);
        Bitmap b = decodeScaledBitmap(context, zipUri, maxUploadWidHei);
        if (b == null) {
            return null;
        }
        int maxUploadSize = getMaxUploadSize(isFrontCard);
        ByteArrayOutputStream baos = compressBitmapToSize(b, maxUploadSize);
        // zipUri is returned whether or not this write succeeds.
        saveStreamToFile(baos, compressedFile);
        return zipUri;
    }

    public static ByteArrayOutputStream compressBitmapToSize(Bitmap b, int maxUploadSize) {
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        // Quality starts at 100. The first compress only measures the size, and each loop round
        // recompresses at the current quality before lowering it, so the first round repeats
        // quality 100.
        int quality = 100;
        // A null bitmap gives an empty stream.
        if (b != null) {
            b.compress(Bitmap.CompressFormat.JPEG, quality, byteOutStream);
            byte[] buff = byteOutStream.toByteArray();
            int len = buff.length / 1024;
            KaiHuLogger.debug(TAG, "cropBitmap len " + len);
            // The loop ends once the size is within the limit or quality reaches 20 or below, so
            // the stream can still be over the limit. With a 50 KB limit, quality drops by 5 while
            // results are 100 KB or more, then by 2.
            while (len > maxUploadSize && quality > 20) {
                KaiHuLogger.debug(TAG, "len " + len);
                byteOutStream.reset();
                b.compress(Bitmap.CompressFormat.JPEG, quality, byteOutStream);
                buff = byteOutStream.toByteArray();
                len = buff.length / 1024;
                quality -= getQualityStep(len, maxUploadSize);
            }
        }
        return byteOutStream;
    }


    public static File saveStreamToFile(ByteArrayOutputStream baos, File saveFile) {
        if (baos == null) {
            return null;
        }
        // Returns null for a null stream or for any write failure. An existing file is deleted and
        // a missing one is created, but FileOutputStream creates or truncates the file in either
        // case.
        final byte[] iconBytes = baos.toByteArray();
        try {
            if (saveFile.exists()) {
                saveFile.delete();
            } else {
                saveFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(saveFile);
            try {
                fos.write(iconBytes);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return saveFile;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        KaiHuLogger.debug(TAG, "scheme " + scheme);
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Content Uris need an Activity because the query goes through managedQuery, which
            // ties the cursor's lifetime to that activity; that is why the cursor is not closed
            // here. A context that is not an Activity fails this cast.
            Activity activity = (Activity) context;
            Cursor cursor = activity.managedQuery(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // Any scheme other than content or file, or a content query with no row, leaves path
            // null.
            path = uri.getPath();
        }
        KaiHuLogger.debug(TAG, "path " + path);
        return path;
    }

    public static void copyUriToFile(Context context, Uri uri, File destFile) {
        String sourcePath = getFilePathFromUri(context, uri);
        // When no path resolves, nothing is copied and no error is reported.
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        // The file is copied in 2048-byte chunks. The nested finally blocks close the output and
        // then the input even when a read or write fails, and errors are printed, not thrown.
        try {
            FileInputStream sourceInputStream = new FileInputStream(sourcePath);
            try {
                FileOutputStream fos = new FileOutputStream(destFile);
                try {
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    while ((len = sourceInputStream.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                sourceInputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
