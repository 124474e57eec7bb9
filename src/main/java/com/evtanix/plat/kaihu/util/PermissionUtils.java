/*
 * Builds localized prompt text and requests for camera and microphone access, and shows a dialog
 * that sends the user to the app's settings page. The request methods pair a Permission, whose
 * title and description come from string resources, with a BranchChecker scene name, and hand both
 * to PermissionRequester, which reports to the caller's listener. The tip builders query the
 * current grant state, so the text can depend on which permissions are still missing. The grant
 * checks log their result through KaiHuLogger.
 */
package com.evtanix.plat.kaihu.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.Permission;
import com.evtanix.permission.requester.PermissionRequester;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.permission.requester.PermissionScene;
import com.evtanix.permission.requester.checker.BranchChecker;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import org.jetbrains.annotations.NotNull;

public class PermissionUtils {

    private static final String TAG = "KaiHuPermissionUtils";

    /**
     * Joins three reason strings with ";" in the order storage, device info, location; no grant
     * state is consulted.
     */
    public static String getStorageTips(Context context) {
        return context.getString(R.string.kaihu_permission_storage_bottom_tip) +
                ";" +
                context.getString(R.string.kaihu_permission_device_info_bottom_tip) +
                ";" +
                context.getString(R.string.kaihu_permission_location_bottom_tip);
    }

    public static String getStoragePhoneLocationTip(Context context) {
        // Fills the top-tip template with the combined storage, phone-state and location name
        // string.
        return context.getString(R.string.kaihu_permission_top_tip, context.getString(R.string.kaihu_permission_set_storage_phoneState_location));
    }

    public static void requestCameraAndAudio(FragmentActivity mActivity, PermissionResultListener listener) {
        // One scene name per requested permission, "kaihuCamera" and "kaihuAudio", is passed to
        // the BranchChecker.
        PermissionRequester.with(mActivity)
                .setPermission(getCameraAudioPermission(mActivity))
                .setChecker(BranchChecker.of(mActivity,
                        PermissionScene.create("kaihuCamera"), PermissionScene.create("kaihuAudio")))
                .request(listener);
    }

    public static Permission getCameraAudioPermission(Context context) {
        String cameraAudioTopTip = getCameraAudioTopTip(context);
        String cameraAudioBottomTip = getCameraAudioBottomTip(context);

        // The title lists the permission names and the description gives the reasons; both are
        // computed at call time, so they reflect the grants in effect when the request is built.
        return Permission.of(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO)
                .setTitleText(cameraAudioTopTip)
                .setDescriptionText(cameraAudioBottomTip).build();
    }

    public static String getCameraAudioTopTip(Context context) {

        return context.getString(R.string.kaihu_permission_top_tip, getCameraAudioNames(context));
    }

    public static String getCameraAudioBottomTip(Context context) {
        // Descriptions are joined with ";", while the permission names in getCameraAudioNames use
        // U+3001, the ideographic comma.
        return buildPermissionTip(context, R.string.kaihu_permission_camera_bottom_tip, R.string.kaihu_permission_audio_bottom_tip, ";");
    }

    public static void requestCamera(FragmentActivity mActivity, PermissionResultListener listener) {
        PermissionRequester.with(mActivity)
                .setPermission(getCameraPermission(mActivity))
                .setChecker(BranchChecker.of(mActivity, PermissionScene.create("kaihuCamera")))
                .request(listener);
    }


    public static Permission getCameraPermission(Context context) {
        String cameraTopTip = getCameraTopTip(context);
        String cameraBottomTip = getCameraBottomTip(context);

        return Permission.of(Manifest.permission.CAMERA)
                .setTitleText(cameraTopTip)
                .setDescriptionText(cameraBottomTip)
                .build();
    }

    public static String getCameraTopTip(Context context) {
        return context.getString(R.string.kaihu_permission_top_tip, context.getString(R.string.kaihu_permission_set_camera));
    }

    public static String getCameraBottomTip(Context context) {
        return context.getString(R.string.kaihu_permission_camera_bottom_tip);
    }

    @NotNull
    public static String getCameraAudioNames(Context context) {
        // U+3001, the ideographic comma, separates the two names in CJK text.
        return buildPermissionTip(context, R.string.kaihu_permission_set_camera, R.string.kaihu_permission_set_audio, "\u3001");
    }

    @NotNull
    private static String buildPermissionTip(Context context, int cameraStringId, int audioStringId, String splitStr) {
        boolean hasCameraGranted = isPermissionGranted(context, Manifest.permission.CAMERA);
        boolean hasAudioGranted = isPermissionGranted(context, Manifest.permission.RECORD_AUDIO);

        String result = "";
        if (!hasCameraGranted && !hasAudioGranted) {
            result = context.getString(cameraStringId) + splitStr + context.getString(audioStringId);
        }

        if (!hasCameraGranted && hasAudioGranted) {
            result = context.getString(cameraStringId);
        }

        if (hasCameraGranted && !hasAudioGranted) {
            result = context.getString(audioStringId);
        }

        if (hasCameraGranted && hasAudioGranted) {
            result = context.getString(cameraStringId) + splitStr + context.getString(audioStringId);
        }

        KaiHuLogger.debug(TAG, result);

        return result;
    }

    public static void showPermissionSettingDialog(Context context, View.OnClickListener listener, String permissionNames, DialogInterface.OnDismissListener dismissListener) {

        // The app label from the application info is inserted with the permission names into the
        // settings prompt.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        final String permissionsText = context.getResources().getString(R.string.kaihu_setting_prompt, appName, permissionNames);

        // The dialog is not cancelable and ignores touches outside it, so back presses and outside
        // taps leave it open and the user has to answer through its buttons.
        ConfirmDialog confirmDialog = new ConfirmDialog(context, false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.setTitleRes(R.string.kaihu_permission_setting);
        confirmDialog.setContentText(permissionsText);
        confirmDialog.setPositiveButton(R.string.kaihu_set_permission, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "package:" URI with this app's package name opens the system details page for
                // this app.
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                IntentUtils.startIntent(context, intent);
            }
        });

        // The negative button runs the caller's listener, and dismissListener is called when the
        // dialog is dismissed.
        confirmDialog.setNegativeButton(R.string.kaihu_i_know, listener);
        confirmDialog.setOnDismissListener(dismissListener);
        confirmDialog.show();
    }


    public static boolean isCameraNotGranted(Context mContext) {
        boolean cameraGranted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        KaiHuLogger.debug(TAG, "isCameraNotGranted" + cameraGranted);
        return !cameraGranted;
    }

    public static boolean isCameraOrAudioNotGranted(Context mContext) {
        boolean cameraGranted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean audioGranted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        KaiHuLogger.debug(TAG, cameraGranted + " : " + audioGranted);
        // Returns true if either permission is missing; false only when camera and audio are both
        // granted.
        return !(cameraGranted && audioGranted);
    }

    public static boolean isPermissionGranted(Context mContext, String permission) {
        boolean flag = ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
        KaiHuLogger.debug(TAG, permission + " " + flag);
        return flag;
    }

}
