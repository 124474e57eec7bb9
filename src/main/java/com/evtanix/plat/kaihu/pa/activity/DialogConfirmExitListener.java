/*
 * Click handler that dismisses its dialog, calls releaseAnyChat on the activity and then finishes
 * it.
 */
package com.evtanix.plat.kaihu.pa.activity;

import android.app.Dialog;
import android.view.View;

class DialogConfirmExitListener implements View.OnClickListener {
  final VideoActivity videoActivity;
  final Dialog dialog;

  DialogConfirmExitListener(VideoActivity videoActivity, Dialog dialog) {
    this.videoActivity = videoActivity;
    this.dialog = dialog;
  }

  public void onClick(View view) {
    // Dismissing first means the dialog is gone before the activity window is torn down.
    dialog.dismiss();
    videoActivity.releaseAnyChat();
    videoActivity.finish();
  }
}
