/*
 * Click handler with no dialog that calls releaseAnyChat on the activity and then finishes it, so
 * the release runs before teardown.
 */
package com.evtanix.plat.kaihu.pa.activity;

import android.view.View;

class ExitClickListener implements View.OnClickListener {


  final VideoActivity activity;

  ExitClickListener(VideoActivity videoActivity) {
    activity = videoActivity;
  }

  @Override
  public void onClick(View v) {
    activity.releaseAnyChat();
    activity.finish();
  }


}
