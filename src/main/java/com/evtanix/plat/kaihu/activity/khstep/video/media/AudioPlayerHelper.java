/*
 * Plays audio either from a bundled asset, copied to the cache by AssetCache, or from raw bytes
 * written to the recording file. Before each playback it releases the old MediaPlayer, then
 * prepares and starts a new one on the calling thread. playBytes stores a question index, play
 * index and last flag that onCompletion hands back, so the caller can tell which clip ended.
 * Missing assets and prepare IOExceptions go to showMessage, stream failures to onFailure and
 * player errors to onPlayerError.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.video.AssetCache;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioPlayerHelper implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer player;
    private PlayerListener listener;
    private int questionIndex;
    private int playIndex;
    private boolean isLastIndex;

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            KaiHuLogger.debug("MediaPlayAiHelp", "releasePlayer");
        }
    }

    /**
     * The player made here is released and replaced by the first play call that gets that far.
     */
    public AudioPlayerHelper() {
        player = new MediaPlayer();
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
    }

    public void playFile(Context context, String filePath) {
        String cachedPath = AssetCache.getCachedPath(context, filePath);

        if (cachedPath == null) {
            if (listener != null) {
                listener.showMessage(R.string.kaihu_no_audio);
            }
            return;
        }

        FileInputStream is = null;

        try {
            // The previous player is freed so only one native player is held at a time.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            is = new FileInputStream(AssetCache.getCachedPath(context, filePath));
            // The player keeps its own hold on the descriptor, so closing the stream in finally
            // does not stop playback.
            player.setDataSource(is.getFD());
            startPlayback();
        } catch (IOException e) {
            KaiHuLogger.info("MediaPlayAiHelp", e.getMessage());

            if (listener != null) {
                listener.onFailure();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void playBytes(Context context, byte[] bytes, int questionIndex, int playIndex,boolean isLastIndex) {
        FileOutputStream output = null;
        FileInputStream is = null;
        // A call made while audio is playing is dropped without touching the stored indices.
        if (player != null && player.isPlaying()) {
            KaiHuLogger.debug("MediaPlayAiHelp", "正在播放");
            return;
        }
        this.questionIndex = questionIndex;
        this.playIndex = playIndex;
        this.isLastIndex = isLastIndex;
        try {
            // The file is overwritten by each call, so only the latest bytes are kept.
            File file = FileUtils.getRecordingFile(context);
            output = new FileOutputStream(file);
            output.write(bytes);
            is = new FileInputStream(file);

            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setDataSource(is.getFD());
            startPlayback();

            output.close();
            is.close();
        } catch (IOException e) {
            KaiHuLogger.info("MediaPlayAiHelp", e.getMessage());

            if (listener != null) {
                listener.onFailure();
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startPlayback() {
        try {
            // Listeners are attached again because each play path builds a new player; prepare
            // blocks until the source is ready.
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.showMessage(R.string.kaihu_audio_play_fail);
            }
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public interface PlayerListener {
        void showMessage(int strId);

        void onPlayerError(int what);

        void onFailure();

        void onPlayCompleted(int questionIndex, int playIndex,boolean isLastIndex);//回调正在播放的录音播完了
    }

    /**
     * After playFile, the indices are those of the last playBytes call, or 0 and false if there
     * was none.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onPlayCompleted(questionIndex, playIndex,isLastIndex);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        KaiHuLogger.debug("MediaPlayAiHelp", "onError what " + what + " extra " + extra);

        if (listener != null) {
            listener.onPlayerError(what);
        }
        // Returning false lets MediaPlayer go on to call onCompletion, so onPlayCompleted follows
        // onPlayerError.
        return false;
    }
}
