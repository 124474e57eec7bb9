package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK (or another file) to the system installer / viewer. From Android 7 a
 * file:// uri goes out as a content uri of the app's "<package>.provider" FileProvider.
 */
public class ApkInstaller {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static void install(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && "file".equals(uri.getScheme()) && Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(toContentUri(context, new File(uri.getPath())), intent.getType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
        install(context, intent);
    }

    /**
     * Opens the file in an app for its type (by extension; unknown types as text).
     */
    public static void openFile(Context context, File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "text/plain" : type);
        install(context, intent);
    }

    private static Uri toContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
