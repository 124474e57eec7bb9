/*
 * Plays a local video file through one reused MediaPlayer and reports the outcome to a Callback.
 * Failures become onPlaybackError, whether they are thrown while starting or raised by the player.
 * The end of playback reports the file path.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.media.MediaPlayer;

import com.evtanix.plat.kaihu.util.FileUtils;

import java.io.FileInputStream;

public class VideoPlayer
    implements
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener
{
    private MediaPlayer player;
    private VideoPlayer.Callback callback;
    private String path;

    public VideoPlayer() {
        super();
        player = new MediaPlayer();
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
    }

    public void play(String path) {
        this.path = path;

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(this.path);
            // Reset returns the player to its idle state, so play can be called again with a new
            // file on the same player.
            player.reset();
            player.setDataSource(inputStream.getFD());
            player.prepare();
            player.start();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Setup failures use the player error path, so the callback sees a thrown exception
            // the same way as a player error.
            onError(null, -1, -1);
        }
        finally {
            FileUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int type, int extra) {
        if (callback != null) {
            callback.onPlaybackError();
        }
        // Returning false tells MediaPlayer the error was not handled, so it then also calls
        // onCompletion.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (callback != null) {
            if (path == null) {
                // A null path is reported as an empty string, so the callback always receives a
                // non-null value.
                path = "";
            }
            callback.onPlaybackComplete(path);
        }
    }

    public void setCallback(VideoPlayer.Callback callback) {
        this.callback = callback;
    }

    public void release() {
        player.release();
    }

    public interface Callback
    {
        void onPlaybackError();

        void onPlaybackComplete(String outputFile);
    }
}
