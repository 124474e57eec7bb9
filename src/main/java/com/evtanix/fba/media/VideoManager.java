/*
 * Process-wide singleton that owns at most one VideoRecorder. init decides whether recording is on
 * and picks an output file in the external cache dir. start replaces any running recorder with a
 * new one, and feedFrame forwards frames to the current one.
 */
package com.evtanix.fba.media;

import android.content.Context;

import java.io.File;

public class VideoManager {

    private static class Holder {
        /**
         * Created on the first getInstance call through the holder class, which the JVM
         * initialises only once.
         */
        private static final VideoManager instance = new VideoManager();
    }

    public static VideoManager getInstance() {
        return Holder.instance;
    }

    private String filePath = "";
    private int width;
    private int height;
    private boolean recording = false;
    private VideoRecorder recorder = null;

    public void init(int width, int height, Context context, boolean recording) {
        this.recording = recording;
        if (!recording) {
            return;
        }
        String videoName = "hx-fba-video.mp4";
        this.width = width;
        this.height = height;
        File dir = context.getExternalCacheDir();
        File file = new File(dir + File.separator + videoName);
        // A file left from an earlier run is deleted, so the recorder writes a fresh one.
        if (file.exists()) {
            file.delete();
        }
        filePath = file.getAbsolutePath();
    }

    public void start() {
        // Skips when width and height are both 0, as they are until init runs with recording on,
        // or when recording is off.
        if ((width == height && height == 0) || !recording) {
            return;
        }
        stop();
        recorder = new VideoRecorder(width, height, filePath);
        recorder.start();
    }

    public void stop() {
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void feedFrame(byte[] data) {
        if (recorder != null && recording) {
            recorder.pushFrame(data);
        }
    }

    public boolean isRunning() {
        if (recorder != null) {
            return recorder.isAlive();
        }
        return false;
    }

}
