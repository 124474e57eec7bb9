/*
 * Handler that answers every message, whatever its content, by asking the activity to update its
 * video positions before the default handling runs.
 */
package com.evtanix.plat.kaihu.pa.activity;

import android.os.Handler;
import android.os.Message;

class VideoHandler extends Handler {
  final VideoActivity videoActivity;

  VideoHandler(VideoActivity videoActivity) {
    this.videoActivity = videoActivity;
  }

  @Override
  public void handleMessage(Message message) {
    videoActivity.updateVideoPositions();
    super.handleMessage(message);
  }
}
