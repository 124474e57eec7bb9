/*
 * Handles a request whose handler name is showPrivacyAlert by showing a confirm dialog, and
 * answers every other handler name at once with a not-supported error reply.
 */
package com.evtanix.plat.kaihu.sdk.jsbridge;

import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.BaseActivity;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.view.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ThsOperTask extends WebOperTask {
    private static String[] handlers = { OperField.HANDLER_GET_LOCATION,
            OperField.HANDLER_START_APPLICATION, OperField.HANDLER_GET_APPINFO,
            OperField.HANDLER_GET_USRINFO, OperField.HANDLER_HEXIN_SHARE,
            OperField.HANDLER_JSE_QUERY, OperField.HANDLER_JSE_QUERYALL,
            OperField.HANDLER_JUMP_PAGE
    };

    @Override
    public void reqApp() throws JSONException {
         // Matches on the handler name, not on the action inside data.
         if (H5KhField.ATN_SHOW_PRIVACY_ALERT.equals(mHandleName)) {
             // No reply is sent on this path, so the task stays in the bridge's map until the
             // bridge is destroyed.
             showPrivacyDialog();
         } else {
             JSONObject obj = new JSONObject();
             obj.put(H5KhField.ERROR_NO, H5KhField.COMMON_ERR_NOT_SUPPORT);
             obj.put(H5KhField.ERROR_INFO, "客户端该版本不支持该接口协议");
             // Replies synchronously; runTask stored the task beforehand, so this reply removes
             // it.
             rspWeb(obj);
         }
    }

    private void showPrivacyDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mActi, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessageResId(R.string.kh_privacy_alert);
        dialog.setNegativeButton(R.string.kh_exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button stores false for the privacy flag and then exits through
                // BaseActivity.
                KaihuPrefs.setPrivacyDialogShown(mActi, false);
                BaseActivity.exitApp(mActi);
            }
        });
        dialog.setPositiveButton(R.string.kh_preview, null);
        dialog.show();

    }

    @Override
    public void onDestory() {
        super.onDestory();
    }
}
