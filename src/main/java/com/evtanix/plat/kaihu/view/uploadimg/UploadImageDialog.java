/*
 * A confirm dialog whose content goes in the scroll area and whose one button is the positive
 * button, both set through the ConfirmDialog setters.
 */
package com.evtanix.plat.kaihu.view.uploadimg;

import android.content.Context;
import android.view.View;

import com.evtanix.plat.kaihu.view.ConfirmDialog;

/**
 * 开户上传图片提示框：标题、一段说明内容和一个按钮。
 */
public class UploadImageDialog extends ConfirmDialog {

    public UploadImageDialog(Context context) {
        super(context, true);
    }

    public void setContent(View content, boolean currentPageAcceptDialog) {
        setScrollContent(content);
    }

    public void setButton(int resId, View.OnClickListener listener) {
        setPositiveButton(resId, listener);
    }
}
