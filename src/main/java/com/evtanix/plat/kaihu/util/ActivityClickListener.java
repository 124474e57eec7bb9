/*
 * Click listener that passes its stored activity to AppUtils.dialPhone; DialogUtils uses it as the
 * dial button of the phone dialog.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.view.View;

final class ActivityClickListener implements View.OnClickListener {

    final Activity activity;

    ActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.dialPhone(activity);
    }
}
