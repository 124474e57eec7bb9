/*
 * Handles the result of the upgrade check started in startUpdateCheck. An error shows the message
 * and exits the app. A message with what 26113 carries AppUpgradeInfo. With no newer version, the
 * launch goes on through scheduleCheck. Otherwise the handler builds a progress dialog, a confirm
 * dialog and a downloader whose callback is UpgradeDownloadCallback, then picks one of three paths
 * by the force and quiet flags. The button listeners and the download callback hold this handler
 * to reach its activity.
 */
package com.evtanix.plat.kaihu.fragment;

import android.app.ProgressDialog;
import android.content.Context;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseAbsActivity;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.download.PluginUpgrader;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.util.TaskRunner;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import app.download.task.ErrorDisplayHandler;

// UpgradeCheckHandler - handles update check results
class UpgradeCheckHandler extends ErrorDisplayHandler {
    /**
     * Read by the button listeners and the download callback to reach the activity's context and
     * its launch-flow methods.
     */
    final UpgradeActivity activity;

    UpgradeCheckHandler(UpgradeActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleError(int op, int arg1, Object obj) {
        activity.showToast((String)obj);
        activity.getBaseActivity().exitApplication();
    }

    @Override
    public void handleMessage(int what, int arg1, Object obj) {
        // Superclass handling runs first, even when the host activity is already gone.
        super.handleMessage(what, arg1, obj);
        if (!((BaseAbsActivity)activity.getBaseActivity()).isDestroyed()
                && !((BasePluginActivity)activity.getBaseActivity()).isFinishing()) {
            if (what == 26113) {
                AppUpgradeInfo upgradeInfo = (AppUpgradeInfo) obj;
                // A null info is handled like no new version, so the launch still goes on.
                if (upgradeInfo == null || !upgradeInfo.hasNewVersion()) {
                    activity.scheduleCheck();
                } else {
                    KaihuManager.getInstance().setReady(true);
                    ProgressDialog progressDialog = new ProgressDialog(activity.appContext);
                    progressDialog.setTitle("");
                    progressDialog.setMessage("加载中……");
                    progressDialog.setIndeterminate(true);
                    // The user can't dismiss it; in the error and cancel paths, the download
                    // callback closes it through dismissDialog.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);

                    ConfirmDialog updateDialog = new ConfirmDialog(activity.appContext, false);
                    updateDialog.setMessage(activity.appContext.getString(R.string.dialog_msg_download, upgradeInfo.getVersion()));
                    updateDialog.setTitle(upgradeInfo.getDescroption());
                    updateDialog.setCancelable(false);

                    // Create downloader with current context
                    PluginUpgrader downloader = PluginUpgrader.create(
                        activity.appContext,
                        upgradeInfo.getFileUrl(),
                        5,
                        new UpgradeDownloadCallback(this, upgradeInfo, progressDialog, updateDialog)
                    );

                    // Optional updates show Download and Later only when a prompt is due, and
                    // otherwise go on with the launch. A forced update that is not quiet shows
                    // Download and Exit. A forced quiet update downloads at once without asking.
                    if (!upgradeInfo.isForceUpdate()) {
                        if (AppPrefs.isUpdateDue(activity.appContext)) {
                            // The check time is saved as soon as the prompt is shown, before the
                            // user picks either button.
                            AppPrefs.saveUpdateCheckTime(activity.appContext);
                            updateDialog.setPositiveButton(R.string.download, new DownloadClickListener(this, progressDialog, downloader));
                            updateDialog.setNegativeButton(R.string.later, new SkipUpdateClickListener(this));
                            updateDialog.show();
                        } else {
                            activity.scheduleCheck();
                        }
                    } else if (!upgradeInfo.isQuiteUpdate()) {
                        updateDialog.setPositiveButton(R.string.download, new ForceDownloadClickListener(this, progressDialog, downloader));
                        updateDialog.setNegativeButton(R.string.exit, new ExitAppClickListener(this));
                        updateDialog.show();
                    } else {
                        // Silent update - directly download
                        progressDialog.show();
                        TaskRunner.execute(downloader);
                    }
                }
            }
        }
    }
}
