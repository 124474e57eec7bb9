/*
 * Video-size listener that sizes VideoPlayActi's SurfaceView from the reported video size. Each
 * side is capped at the limits given at construction, then doubled, and the view is centred in its
 * RelativeLayout parent.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    final VideoPlayActi activity;
    final int videoWidth;
    final int videoHeight;
    final SurfaceView surfaceView;

    VideoSizeListener(VideoPlayActi acti, int videoWidth, int videoHeight, SurfaceView surfaceView) {
        activity = acti;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.surfaceView = surfaceView;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.d(VideoPlayActi.TAG, "onVideoSizeChanged width " + width + " height " + height);
        // Each side is capped on its own: a 1280x720 video with caps of 640x480 yields 640x480,
        // which is laid out as 1280x960.
        if (width > videoWidth)
            width = videoWidth;
        if (height > videoHeight)
            height = videoHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 2, height * 2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
    }
}
