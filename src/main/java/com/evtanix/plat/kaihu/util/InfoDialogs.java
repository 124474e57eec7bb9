package com.evtanix.plat.kaihu.util;

import android.content.Context;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

/**
 * The "how to photograph" note of the ID card upload views, for the portrait side (front) or the
 * emblem side.
 */
public class InfoDialogs {

    public static void showInfo(Context context, boolean front) {
        ConfirmDialog dialog = new ConfirmDialog(context, true);
        dialog.setTitleText(context.getString(R.string.kh_str_upload_image_title));
        dialog.setMessage(context.getString(front ? R.string.kh_idcard_front_tip : R.string.kh_idcard_back_tip));
        dialog.setPositiveButton(R.string.kh_str_upload_image_camera, null);
        dialog.show();
    }
}
