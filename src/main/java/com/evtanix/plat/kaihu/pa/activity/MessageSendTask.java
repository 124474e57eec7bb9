/*
 * Timer task that posts an empty message to the activity's uiHandler on each run, and skips that
 * run when the handler is null.
 */
package com.evtanix.plat.kaihu.pa.activity;

import android.os.Message;

import com.ryg.dynamicload.DLBasePluginActivity;

import java.util.TimerTask;

class MessageSendTask extends TimerTask {
  final VideoActivity videoActivity;

  MessageSendTask(VideoActivity videoActivity) {
    this.videoActivity = videoActivity;
  }

  @Override
  public void run() {
    // Locking on the activity makes the null check and the send see the same uiHandler when other
    // code changes it under the same lock.
    synchronized (videoActivity) {
      if (videoActivity.uiHandler == null) {
        return;
      }
      Message message = new Message();
      videoActivity.uiHandler.sendMessage(message);
    }
  }
}
