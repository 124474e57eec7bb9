/*
 * Click handler that dismisses its dialog, calls releaseAnyChat on the activity and then finishes
 * it.
 */
package com.evtanix.plat.kaihu.pa.activity;

import android.app.Dialog;
import android.view.View;

class DialogExitListener implements View.OnClickListener {
  final VideoActivity videoActivity;
  final Dialog dialog;

  DialogExitListener(VideoActivity videoActivity, Dialog dialog) {
    this.videoActivity = videoActivity;
    this.dialog = dialog;
  }

  public void onClick(View view) {
    // Dismissal comes first, so the dialog is closed before the activity finishes.
    dialog.dismiss();
    videoActivity.releaseAnyChat();
    videoActivity.finish();
  }
}
