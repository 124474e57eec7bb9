/*
 * Records camera video and speech together, then merges them into one file. start begins both
 * recordings and registers a RecognizerCallback, and stopRecord ends them. The recognizer's final
 * result then calls upload, which merges the video with the last speech recording and, through
 * FinishListener, reports outputFile as ready. The listener, skipFirst, resultOffset and
 * outputFile fields are package-visible because those callbacks read and write them. setListener
 * must be called before start, since errors go straight to the listener.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.content.Context;

import com.evtanix.plat.kaihu.activity.khstep.video.CameraRecorder;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.manager.SpeechInput;

import com.example.lib_speech.utils.VideoUtil;

import java.io.File;

public class VideoRecorder
    implements
    CameraRecorder.StateListener,
    CameraRecorder.ErrorListener
{
    private Context context;
    private CameraRecorder recorder;
    private SpeechInput.RecognizeListener asrListener;
    VideoRecorder.RecorderListener listener;
    boolean skipFirst;
    /**
     * Marks the start of new text in the recognizer's partial results; -1 means no partial text is
     * forwarded.
     */
    int resultOffset;
    File outputFile;

    public VideoRecorder(Context context, CameraRecorder recorder) {
        super();
        asrListener = new RecognizerCallback(this);
        skipFirst = false;
        resultOffset = -1;
        this.context = context;
        this.recorder = recorder;
    }

    @Override
    public void onSurfaceDestroyed() {}

    @Override
    public void onPreviewStarted() {}

    @Override
    public void onSurfaceCreated() {}

    @Override
    public void onCameraError(Exception exception) {
        listener.onError(exception);
    }

    @Override
    public void onPreviewError(Exception exception) {
        listener.onError(exception);
    }

    final void upload() {
        listener.onStopped();
        File videoFile = outputFile;
        // The recording path is looked up with the plugin's base context rather than the context
        // held here.
        Context context = PluginUtils.getBaseContext(this.context);
        String mp3 = SpeechInput.getInstance(this.context).getLastRecordingPath(context);
        VideoUtil.mergeVideoAndAudio(videoFile.getAbsolutePath(), mp3, new FinishListener(this));
    }

    /**
     * Frees the camera first, then stops both recordings, then cancels recognition.
     */
    public void stop() {
        recorder.releaseCamera();
        stopRecord();
        SpeechInput.getInstance(context).cancelListening();
    }

    public void stopRecord() {
        try {
            recorder.stopRecord();
            SpeechInput.getInstance(context).stopListening();
        }
        catch (Exception e) {
            listener.onError(e);
        }
    }

    public void start(File videoFile) {
        try {
            outputFile = videoFile;
            recorder.startRecord(outputFile, false);
            SpeechInput speechInput = SpeechInput.getInstance(context);
            speechInput.setRecognizeListener(asrListener);
            speechInput.startListening();
        }
        catch (Exception e) {
            listener.onError(e);
        }
    }

    public void setSkipFirst(boolean skip) {
        skipFirst = skip;
    }

    public void setListener(VideoRecorder.RecorderListener listener) {
        this.listener = listener;
    }

    public interface RecorderListener
    {
        void onText(String text);

        void onFileReady(File file);

        void onStopped();

        void onError(Exception exception);
    }
}
