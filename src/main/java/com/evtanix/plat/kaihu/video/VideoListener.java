package com.evtanix.plat.kaihu.video;

/**
 * Events of a video witness session (VideoSession), on the main thread.
 */
public interface VideoListener {
    /** The agent gave the verdict. */
    void onVideoResult(VideoResult videoResult);

    /** The session could not connect, or lost the connection. */
    void onVideoFailed();

    /** The agent is on: the video runs. */
    void onVideoStarted();

    /** Still waiting for an agent; position in the queue. */
    void onQueueWaiting(int position);
}
