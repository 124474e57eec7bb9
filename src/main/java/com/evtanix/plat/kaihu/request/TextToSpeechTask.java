/*
 * Synthesizes a list of texts into audio files one at a time while the task thread blocks until
 * all are written or one fails. execute posts speakNext to the main thread and waits on a one-shot
 * latch; each finished chunk stream closes its file, advances index and starts the next text. The
 * call that runs past the last text, or fail, opens the latch. The fields out, index, audios and
 * error are written from the callbacks and read by the task thread only after the latch opens.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.plat.kaihu.activity.khstep.video.media.TtsHelper;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.HashUtils;
import com.zenvivo.customSynthesize.library.model.AudioChunk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.download.task.BaseTask;
import app.download.task.TaskManager;

/**
 * Speaks the given texts (the TTS recording page's prompts) through the speech synthesis SDK, one
 * after another, each into an audio file. The answer, 28929, maps each text to its file; a
 * synthesis error is reported with its message.
 */
public class TextToSpeechTask extends BaseTask {
    private final Context context;
    private List<String> texts;
    /**
     * Maps each text to the absolute path of its file; equal texts share one entry and one file,
     * because the file name is a hash of the text.
     */
    private final HashMap<String, String> audios = new HashMap<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private FileOutputStream out;
    /**
     * Position of the text being spoken; it equals texts.size() once all files are written.
     */
    private int index;
    private String error;

    private final TtsHelper.TtsCallback synthesis = new TtsHelper.TtsCallback() {
        @Override
        public void onAudioData(AudioChunk audioInfo) {
            try {
                out.write(audioInfo.getAudioData());
                // Only the final chunk closes the file and moves on, so each text is fully written
                // before the next file is opened.
                if (audioInfo.isReceiveFinished()) {
                    out.close();
                    index++;
                    speakNext();
                }
            } catch (IOException e) {
                fail(e.getMessage());
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(int code, String msg) {
            fail(msg);
        }
    };

    protected TextToSpeechTask(Context context, TaskManager manager) {
        super(12, manager);
        this.context = context;
    }

    public static TextToSpeechTask ofTexts(Context context, TaskManager manager, List<String> texts) {
        TextToSpeechTask task = new TextToSpeechTask(context, manager);
        task.texts = texts;
        return task;
    }

    @Override
    protected void execute() throws Exception {
        // The SDK is driven from the main thread, where its callbacks come too.
        new Handler(Looper.getMainLooper()).post(this::speakNext);
        done.await();
        if (error != null) {
            reportErrorMessage(error);
        } else {
            sendMessage(28929, audios);
        }
    }

    private void speakNext() {
        // With an empty list the first call opens the latch at once, and execute sends an empty
        // map.
        if (index == texts.size()) {
            done.countDown();
            return;
        }
        String text = texts.get(index);
        try {
            File file = new File(FileUtils.getAudioDir(context), HashUtils.hash(String.valueOf(text)) + ".mp3");
            out = new FileOutputStream(file);
            // The path is recorded before synthesis starts, but the map is only sent when no error
            // was kept.
            audios.put(text, file.getAbsolutePath());
            TtsHelper.getInstance().speak(context, text, synthesis, false);
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }

    /**
     * Closes the open stream, keeps the message for execute, and opens the latch; execute then
     * reports the error instead of sending the map.
     */
    private void fail(String msg) {
        FileUtils.closeQuietly(out);
        error = msg;
        done.countDown();
    }
}
