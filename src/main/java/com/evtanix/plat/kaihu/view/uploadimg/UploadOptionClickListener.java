/*
 * Handles a tap inside the two-button photo dialog: it dismisses the dialog first, then routes by
 * the tapped view's id to picking an existing photo or shooting a new one.
 */
package com.evtanix.plat.kaihu.view.uploadimg;

import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.TwoButtonDialog;

class UploadOptionClickListener implements View.OnClickListener {

    final UploadPicLayout layout;

    final TwoButtonDialog dialog;

    UploadOptionClickListener(UploadPicLayout layout, TwoButtonDialog dialog) {
        this.layout = layout;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        int id = v.getId();
        if (R.id.kh_natural_photo == id) {
            layout.selectNaturalPhoto();
        } else if (R.id.kh_shoot_photo == id) {
            layout.shootPhoto();
        } else {
            if (layout.uploadListener != null) {
                layout.uploadListener.onCancelClick(layout.requestCode);
            }
        }
    }
}
