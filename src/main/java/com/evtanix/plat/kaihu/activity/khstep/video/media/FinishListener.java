package com.evtanix.plat.kaihu.activity.khstep.video.media;

import androidx.print.PrintHelper;

/**
 * Called when VideoUtil finishes the merge. It reports the recorder's outputFile as the ready
 * file.
 */
class FinishListener
    implements PrintHelper.OnPrintFinishCallback
{
    final VideoRecorder recorder;

    FinishListener(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onFinish() {
        recorder.listener.onFileReady(recorder.outputFile);
    }
}
