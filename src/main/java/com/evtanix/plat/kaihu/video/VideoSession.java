package com.evtanix.plat.kaihu.video;

import android.content.Context;
import android.widget.LinearLayout;

import com.evtanix.plat.kaihu.model.VideoParams;

import dw.video.DWVideoEngine;

/**
 * A video witness on the "DW" engine: joins the agent's room the queue answered with (server,
 * room, user), shows this side's camera in local and the agent in remote, and hands the engine's
 * events to the listener. release() leaves the room.
 */
public class VideoSession implements DWVideoEngine.Callback {
    private final DWVideoEngine engine;
    private final VideoListener listener;

    public VideoSession(Context context, VideoParams config, LinearLayout local, LinearLayout remote,
                        VideoListener listener) {
        this.listener = listener;
        engine = new DWVideoEngine(context);
        engine.join(config.getAnychatIp(), config.getAnychatPort(), String.valueOf(config.getRoomId()),
                config.getLoginName(), local, remote, this);
    }

    public void release() {
        engine.leave();
    }

    @Override
    public void onQueue(int position) {
        listener.onQueueWaiting(position);
    }

    @Override
    public void onStarted() {
        listener.onVideoStarted();
    }

    @Override
    public void onResult(boolean passed, String reason, String detail, String traderId) {
        VideoResult result = new VideoResult();
        result.passed = passed;
        result.reason = reason;
        result.detail = detail;
        result.traderId = traderId;
        listener.onVideoResult(result);
    }

    @Override
    public void onFailed(int code) {
        listener.onVideoFailed();
    }
}
