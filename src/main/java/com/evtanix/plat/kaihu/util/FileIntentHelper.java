/*
 * Builds and sends system intents to take a photo into a file, install an APK, open an HTML file
 * and request a media scan. The photo, APK and HTML paths turn their File into a Uri through
 * getFileUri, which chooses between a FileProvider content URI and a plain file URI. The provider
 * authority is looked up once and then kept in a static field that every later call reuses.
 */
package com.evtanix.plat.kaihu.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.support.ActivityStackManager;

import java.io.File;

public class FileIntentHelper {

    /**
     * Set on the first API 24+ lookup and never cleared, so the authority found for the first
     * context's package serves all later calls.
     */
    private static String cachedAuthority;

    /**
     * Returns a content URI only when both the device and the app's target SDK are 24 or higher;
     * otherwise it returns a file URI.
     */
    private static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24 && context.getApplicationInfo().targetSdkVersion >= 24) {
            try {
                if (cachedAuthority == null) {
                    ComponentName cn = new ComponentName(context.getPackageName(), FileProvider.class.getName());
                    // Reads the authority from the manifest entry whose class is androidx
                    // FileProvider in this package; if none is declared, the lookup throws.
                    cachedAuthority = context.getPackageManager().getProviderInfo(cn, 0).authority;
                }
                return FileProvider.getUriForFile(context, cachedAuthority, file);
            } catch (Exception e) {
                e.printStackTrace();
                // Any lookup or getUriForFile failure reaches the caller as an unchecked exception
                // instead of a null Uri.
                throw new RuntimeException(e);
            }

        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 调用照相机照相
     *
     * @param pictureUri 图片输出位置
     * @param useFront   使用前置摄像头
     * @param requestId  requestId
     */
    public static void captureImageToUri(Context context, Uri pictureUri, boolean useFront, int requestId) {
        // Only file-scheme URIs are handled, because captureImage needs a filesystem path; null or
        // content URIs make this call do nothing.
        if (pictureUri != null && "file".equals(pictureUri.getScheme())) {
            captureImage(context, pictureUri.getPath(), useFront, requestId);
        }
    }

    /**
     * 调用照相机照相
     *
     * @param pictureAbsolutePath 图片输出绝对路径
     * @param useFront            使用前置摄像头
     * @param requestId           requestId
     */
    public static void captureImage(Context context, String pictureAbsolutePath, boolean useFront, int requestId) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The orientation and camera-facing extras are only hints that the camera app may ignore.
        intent.putExtra("orientation", 0);
        File outputFile = new File(pictureAbsolutePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileIntentHelper.getFileUri(context, outputFile));
        if (useFront) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        // When no app can handle image capture, nothing is started and the caller gets no result.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            IntentUtils.startActivityForResult(context, intent, requestId);
        }
    }

    public static void installApk(Context context, File apk) {
        BasePluginActivity topActivity = ActivityStackManager.getInstance().getTopActivity();
        // With no activity on the stack, the install is skipped silently.
        if (topActivity == null) {
            return;
        }

        // The given context is used only to build the URI; the intent itself is started from the
        // top activity.
        Uri uri = getFileUri(context, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the APK through a content URI it would otherwise have no access
        // to.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        IntentUtils.startIntent(topActivity, intent);
    }

    public static void openHtmlFile(Context context, File file) {
        Intent intent = new Intent();
        // Needed because the given context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri htmlUri = FileIntentHelper.getFileUri(context, file);
        intent.setDataAndType(htmlUri, "text/html");
        IntentUtils.startIntent(context, intent);
    }

    public static void scanMediaFile(Context context, File photoFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Always a file URI here; getFileUri is not used for the scan broadcast.
        Uri contentUri = Uri.fromFile(photoFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
