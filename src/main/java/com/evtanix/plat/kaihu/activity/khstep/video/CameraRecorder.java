/*
 * Adds recording to the camera contract: start writing a file with or without sound, stop, read
 * the maximum amplitude and camcorder profile, and get done or error callbacks.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.media.CamcorderProfile;

import java.io.File;

public interface CameraRecorder extends VideoRecorder {
    interface RecorderListener {
        void onRecordDone();

        void onRecordError(Exception e);
    }

    int getMaxAmplitude();

    CamcorderProfile getCamcorderProfile();

    void stopRecord() throws Exception;

    void setMarkSize(int[] size);

    void startRecord(File targetFile, boolean enableSound) throws Exception;

    void setRecorderListener(RecorderListener cb);
}
