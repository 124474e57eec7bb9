/*
 * Finishes the photo activity on any click of the view this listener is set on.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

class TakePhotoClickListener implements View.OnClickListener {
    final TakePhotoActivity activity;

    TakePhotoClickListener(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
