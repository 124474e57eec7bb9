/*
 * Builds the SDK's confirm and progress dialogs: a dial prompt for the customer service number, a
 * progress dialog whose cancel behaviour depends on whether a listener is passed, and the upgrade
 * prompt. The upgrade prompt's download button is an UpgradeDownloadClickListener, which for
 * forced updates drives a progress dialog through DownloadProgressCallback and shows this prompt
 * again when the download ends.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.activity.BaseActivity;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.sdk.view.ConfirmDialog;

/**
 * Dialog工具类
 */
public class DialogUtils {

    /**
     * The back key can cancel only when a cancel listener is supplied; touching outside never
     * dismisses the dialog.
     */
    private static void configureDialog(ProgressDialog dialog, DialogInterface.OnCancelListener cancelListener) {
        if (cancelListener != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(cancelListener);
        } else {
            dialog.setCancelable(false);
        }
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void showDialDialog(final Activity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, false);
        // Resolves the number the same way as AppUtils.dialDefaultPhone, so the number shown
        // matches the one dialed.
        String phoneNo = KaihuPrefs.getFixedId(activity);
        if (TextUtils.isEmpty(phoneNo)) {
            phoneNo = activity.getString(R.string.default_customer_service_phone);
        }
        if (!TextUtils.isEmpty(phoneNo)) {
            phoneNo = phoneNo.replace("-", "");
        }
        confirmDialog.setMessageText(phoneNo);
        confirmDialog.setMessageCentered(true);
        confirmDialog.setPositiveButton(R.string.text_call, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dialDefaultPhone(activity);
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message, DialogInterface.OnCancelListener cancelListener) {
        // ProgressDialog.show displays the dialog at once; the cancel settings are applied right
        // after.
        ProgressDialog progressDialog = ProgressDialog.show(context, title, message);
        configureDialog(progressDialog, cancelListener);
        return progressDialog;
    }

    /**
     * 升级下载弹窗
     */
    public static void showUpgradeDialog(final Context con, final AppUpgradeInfo updateInfo, final BaseActivity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(con, false);
        confirmDialog.setTitleText(con.getString(R.string.title_version_updade, updateInfo.getVersion()));
        confirmDialog.setMessageText(updateInfo.getDescroption());
        confirmDialog.setPositiveButton(R.string.bt_download, new UpgradeDownloadClickListener(con, updateInfo, activity));
        // Forced updates replace cancel with exit, which calls exitApp on the given activity; with
        // setCancelable(false) the back key cannot dismiss either kind of prompt.
        if (updateInfo.isForceUpdate()) {
            confirmDialog.setNegativeButton(R.string.exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.exitApp();
                }
            });
        } else {
            confirmDialog.setNegativeButton(R.string.cancel, null);
        }
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }
}
