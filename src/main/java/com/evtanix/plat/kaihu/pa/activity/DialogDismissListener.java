/*
 * Click handler that only dismisses the given dialog and leaves the activity running, unlike the
 * exit listeners beside it.
 */
package com.evtanix.plat.kaihu.pa.activity;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
  final VideoActivity videoActivity;
  final Dialog dialog;

  DialogDismissListener(VideoActivity videoActivity, Dialog dialog) {
    this.videoActivity = videoActivity;
    this.dialog = dialog;
  }

  public void onClick(View view) {
    dialog.dismiss();
  }
}
