package com.jalvirex.mobile.account_pa.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

/** Picture helpers of the camera and album screens. */
public class ImageUtil {

    /** The bitmap turned by the given degrees, mirrored left-right first when flip is set. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean flip) {
        Matrix matrix = new Matrix();
        if (flip) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The file path of a picked picture: a file: URI's path, or the media store's data column. */
    public static String uri2FilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("no file for " + uri);
        }
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalArgumentException("no file for " + uri);
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }
}
