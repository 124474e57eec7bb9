/*
 * Builds and shows the app's dialogs: a progress dialog, a dial-phone confirm dialog, an
 * upload-image tips dialog, an upgrade dialog and an image prompt dialog. The upgrade dialog
 * relies on helper listeners: UpgradeDownloadClickListener starts the download,
 * DownloadProgressListener reopens this same dialog when a forced download ends, and
 * ExitClickListener quits the app. The prompt dialog is not built here; an image load is started
 * and PromptImageLoadCallback builds and shows the dialog once the bitmap arrives.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.model.PromptDialogResource;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.uploadimg.UploadImageDialog;

public class DialogUtils {
    /**
     * Shows the dialog at once; it can be cancelled with Back only when a cancel callback is
     * given, and never by touching outside it.
     */
    public static ProgressDialog showProgressDialog(Context context, final String
            title,
                                                    final String msg,
                                                    final DialogInterface
                                                            .OnCancelListener callback) {

        ProgressDialog dialog = ProgressDialog.show(context, title, msg);
        setDialogCancelable(dialog, callback);
        return dialog;
    }

    private static void setDialogCancelable(ProgressDialog dialog, final
    DialogInterface.OnCancelListener callback) {
        // With a null callback the dialog can only be closed by code that holds the returned
        // reference.
        if (callback != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(callback);
        } else {
            dialog.setCancelable(false);
        }
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void showPhoneDialog(final Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity, false);
        // Dashes are removed, e.g. "123-456" becomes "123456".
        String phoneNum = activity.getString(R.string.kh_str_hexin_phone_number);
        phoneNum = TextUtils.isEmpty(phoneNum) ? phoneNum : phoneNum.replace("-", "");
        dialog.setTitle(phoneNum);
        dialog.setTitleCentered(true);

        // The dial button delegates to ActivityClickListener, which calls AppUtils.dialPhone with
        // this activity; the cancel button has no listener.
        dialog.setPositiveButton(R.string.kh_str_dial, new ActivityClickListener(activity));

        dialog.setNegativeButton(R.string.kh_str_cancel, null);

        dialog.show();
    }

    /**
     * 开户上传图片对话框
     *
     * @param context                   调用的context
     * @param isCurrentPageAcceptDialog 传给内容区域的标志
     */
    public static void showUploadDialog(Context context, boolean isCurrentPageAcceptDialog) {
        UploadImageDialog uploadImageDialog = new UploadImageDialog(context);
        uploadImageDialog.setTitleRes(R.string.kh_str_upload_image_title);
        View contentView = View.inflate(context, R.layout.kh_layout_dialog_show_upload_image_tips, null);
        uploadImageDialog.setContent(contentView, isCurrentPageAcceptDialog);
        uploadImageDialog.setButton(R.string.kh_str_upload_image_camera, null);
        uploadImageDialog.setButtonColor(context.getResources().getColor(R.color.kh_bg_color_blue_cta_enable));
        uploadImageDialog.show();
    }

    /**
     * 下载升级对话框
     *
     * @param context  调用的context
     * @param info     升级信息
     * @param activity 强制升级时退出的activity
     */
    public static void showUpgradeDialog(
            final Context context,
            final AppUpgradeInfo info,
            final BaseActivity activity) {

        final ConfirmDialog dialog = new ConfirmDialog(context, false);

        dialog.setMessage(context.getString(R.string.kh_version_desc, info.getVersion()));

        dialog.setTitle(info.getDescroption());

        // The listener keeps context, info and activity so that, for a forced update, the end of
        // the download can reopen this same dialog.
        dialog.setPositiveButton(R.string.kh_download, new UpgradeDownloadClickListener(context, info, activity));

        // Forced updates swap Cancel for Exit, which calls exitApplication on the given activity;
        // the dialog is also set not cancellable below.
        if (info.isForceUpdate()) {
            dialog.setNegativeButton(R.string.kh_exit, new ExitClickListener(activity));
        } else {
            dialog.setNegativeButton(R.string.kh_str_cancel, null);
        }
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * 公告对话框
     */
    public static void showPromptDialog(Activity activity, PromptDialogResource resource, boolean will) {
        // Nothing is shown when there is no resource or when the will flag is true.
        if (resource == null || will) {
            return;
        }
        // A null or finishing activity is skipped, as is a resource without an image URL.
        if (activity != null && !activity.isFinishing()) {
            final String url = resource.getImageUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ImageLoader.ImageRequest2 request = ImageLoader.withActivity(activity);
            // The request is tagged with the URL; PromptImageLoadCallback receives the bitmap and
            // builds the dialog.
            request.setTag(url);
            request.intoCallback(new PromptImageLoadCallback(activity, resource));
        }
    }
}
