/*
 * Dismisses the activity's progress dialog after every handled error or message, then acts on two
 * message codes. One code carries a Share, which is stored on the activity and then triggered. The
 * other carries an AppUpgradeInfo, which either opens the upgrade flow or shows a toast saying the
 * version is current.
 */
package com.evtanix.plat.kaihu.activity

import android.content.Context
import app.download.task.ErrorDisplayHandler
import com.evtanix.plat.kaihu.R
import com.evtanix.plat.kaihu.support.KaihuManager
import com.evtanix.plat.kaihu.model.AppUpgradeInfo
import com.evtanix.plat.kaihu.model.Share
import com.evtanix.plat.kaihu.util.DialogUtils

class ShareTaskHandler(private val activity: FunctionActi, context: Context) : ErrorDisplayHandler(context) {

    /**
     * The base handler runs first, and the dialog is dismissed afterwards.
     */
    override fun handleError(what: Int, arg1: Int, obj: Any?) {
        super.handleError(what, arg1, obj)
        activity.dismissProgressDialog()
    }

    override fun handleMessage(what: Int, arg1: Int, obj: Any?) {
        super.handleMessage(what, arg1, obj)

        activity.dismissProgressDialog()

        // Any other code only dismisses the dialog.
        if (what == 15362) {
            // The Share must be stored first so that triggerShare has it to act on.
            FunctionActi.setShare(activity, obj as Share)
            FunctionActi.triggerShare(activity)
        } else if (what == 26113) {
            // The cast throws if obj is null or not an AppUpgradeInfo.
            val info = obj as AppUpgradeInfo
            if (info.hasNewVersion()) {
                // Set before refreshing the version prompt so it shows the new-version label.
                KaihuManager.getInstance().isShowNewVersion = true
                activity.updateVersionPrompt()
                DialogUtils.showUpgradeDialog(FunctionActi.getHostActivity(activity), info, activity)
            } else {
                activity.toast(R.string.version_is_lastest)
            }
        }
    }
}
