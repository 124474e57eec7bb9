/*
 * Builds and launches intents that act on files: viewing HTML, media scanning, camera capture and
 * APK install. fileToUri is the shared step: when both the device and the app target API 24 or
 * higher it returns a FileProvider content URI, otherwise a file URI. Launching goes through
 * IntentUtil; captureImageToUri forwards to captureImage, and installApk starts its intent from
 * the top activity of ActivityMgr.
 */
package com.evtanix.plat.kaihu.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.manager.ActivityMgr;

import java.io.File;

/**
 * 文件相关的Intent
 */

public class FileIntents {

    /**
     * Authority of the app's FileProvider, looked up once from the package manager and reused for
     * every later conversion.
     */
    private static String cachedAuthority;

    private static Uri fileToUri(final File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            final Context context = PluginUtils.getBaseContext(KaihuApp.getInstance());
            // The target SDK is read from the base context that PluginUtils returns for the app
            // instance.
            if (context.getApplicationInfo().targetSdkVersion >= 24) {
                try {
                    if (cachedAuthority == null) {
                        // The provider must be declared under the FileProvider class name in this
                        // package; otherwise getProviderInfo throws and the catch below rethrows.
                        ComponentName provider = new ComponentName(context.getPackageName(), FileProvider.class.getName());
                        ProviderInfo providerInfo = context.getPackageManager().getProviderInfo(provider, 0);
                        cachedAuthority = providerInfo.authority;
                    }
                    return FileProvider.getUriForFile(context, cachedAuthority, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a missing provider or a file outside the provider's
                    // configured paths, reaches the caller as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * 查看网页的 Intent
     *
     * @param file    要查看的网页
     */
    public static void viewHtmlFile(final Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(fileToUri(file), "text/html");
        IntentUtil.startIntent(context, intent);
    }

    /**
     * 通知媒体库扫描文件
     */
    public static void scanMediaFile(final Context context, final File file) {
        // The scan broadcast always uses a file URI, not fileToUri.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 通过系统拍照
     */
    public static void captureImage(final Context context, final String location, final boolean useFrontCamera, final int requestCode) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileToUri(new File(location)));
        if (useFrontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        // The intent is launched only when some activity can handle image capture; otherwise
        // nothing happens and no result arrives for requestCode.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            IntentUtil.startIntentForResult(context, intent, requestCode);
        }
    }

    /**
     * 通过系统拍照
     */
    public static void captureImageToUri(final Context context, final Uri location, final boolean useFrontCamera, final int requestCode) {
        // Only file URIs are handled, by turning them back into a path for captureImage; null or
        // content URIs do nothing.
        if (location != null && "file".equals(location.getScheme())) {
            captureImage(context, location.getPath(), useFrontCamera, requestCode);
        }
    }

    //調用unkonwns source isntall
    public static void installApk(final Context context, final File newApk) {
        BasePluginActivity activity = ActivityMgr.getInstance()
                .getStackTopActivity();
        // Without a top activity in ActivityMgr the install is skipped without notice.
        if (activity == null) {
            return;
        }

        Uri apkUri = fileToUri(newApk);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Read permission lets the installer open the content URI that fileToUri may return.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(apkUri,
                "application/vnd.android.package-archive");
        IntentUtil.startIntent(activity.getContext(), intent);
    }

}
