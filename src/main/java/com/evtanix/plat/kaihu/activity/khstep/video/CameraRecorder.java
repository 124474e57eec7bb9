package com.evtanix.plat.kaihu.activity.khstep.video;

import android.media.CamcorderProfile;

import java.io.File;

/**
 * Camera-backed recorder: adds prepare, frame-rate range and recording into a given file.
 */
public interface CameraRecorder extends VideoRecorder {
    interface RecorderListener {
        void onRecordDone();

        void onRecordError(Exception e);
    }

    int getCameraRotation();

    CamcorderProfile getProfile();

    void prepare() throws Exception;

    void setFpsRange(int[] range);

    void startRecording(File targetFile, boolean enableSound) throws Exception;

    void setCallback(RecorderListener cb);
}
