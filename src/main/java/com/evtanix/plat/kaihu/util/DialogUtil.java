/*
 * Builds the dialogs used for help calls, progress and app upgrades. showProgressDialog shows a
 * ProgressDialog, and configureDialog then makes it cancellable only when a cancel listener is
 * passed, and never by touching outside. showUpdateDialog shows a non-cancellable ConfirmDialog
 * whose update button is an UpdateButtonListener. For forced updates, that listener shows a
 * progress dialog and calls showUpdateDialog again when the download ends.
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
import com.evtanix.plat.kaihu.model.AppUpgradeInfo2;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

public class DialogUtil {

    public static ProgressDialog showProgressDialog(Context con, String title,
            String message, DialogInterface.OnCancelListener cancelListener) {

        // ProgressDialog.show displays the dialog at once, so the cancel settings are applied to a
        // dialog that is already visible.
        ProgressDialog dialog = ProgressDialog.show(con, title, message);
        configureDialog(dialog, cancelListener);
        return dialog;
    }

    /**
     * 拨打开户服务电话
     *
     * @param con
     */
    public static void showHelpCallDialog(final Activity con) {
        // Shows the help number without dashes. The call button goes through callHelpPhone, which
        // dials the same kaihu_help_tell number.
        ConfirmDialog dialog = new ConfirmDialog(con, false);
        String helpPhone = con.getString(R.string.kaihu_help_tell);
        if (!TextUtils.isEmpty(helpPhone)) {
            helpPhone = helpPhone.replace("-", "");
        }

        dialog.setContentText(helpPhone);
        dialog.setContentCentered(true);

        dialog.setPositiveButton(R.string.kaihu_call, new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtil.callHelpPhone(con);
            }
        });

        dialog.setNegativeButton(R.string.kaihu_cancel, null);
        dialog.show();
    }

    private static void configureDialog(ProgressDialog dialog,
            DialogInterface.OnCancelListener cancelListener) {
        // 没有取消监听时不能取消
        if (cancelListener != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(cancelListener);
        } else {
            dialog.setCancelable(false);
        }
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void showUpdateDialog(final Context con,
            final AppUpgradeInfo2 updateInfo, final BaseActivity ba) {

        ConfirmDialog dialog = new ConfirmDialog(con, false);
        // The latest version is formatted into the kaihu_kh_new_version_exist title, and the
        // upgrade description becomes the body.
        dialog.setTitle(con.getString(R.string.kaihu_kh_new_version_exist,
                updateInfo.getLatestVersion()));
        dialog.setContentText(updateInfo.getDescription());

        dialog.setPositiveButton(R.string.kaihu_kh_btn_update,
                new UpdateButtonListener(con, updateInfo, ba));

        // For a forced update the second button calls ba.exitApplication, so ba must be non-null
        // on that path; otherwise the button is a plain cancel with no listener.
        if (updateInfo.isForceUpdate()) {
            dialog.setNegativeButton(R.string.kaihu_exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ba.exitApplication();
                }
            });
        } else {
            dialog.setNegativeButton(R.string.kaihu_cancel, null);
        }

        // Cancelling is turned off, so the dialog is meant to close only through its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
