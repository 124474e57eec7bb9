/*
 * Prepared listener for VideoPlayActi that seeks the activity's player back to position 0 once the
 * media is ready; it does not call start itself.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoPlayActi activity;

    VideoPreparedListener(VideoPlayActi acti) {
        activity = acti;
    }

    @Override
    public void onPrepared(MediaPlayer anima) {
        activity.player.seekTo(0);
    }
}
