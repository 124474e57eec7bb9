/*
 * Captures microphone audio on a worker thread and hands each chunk to two consumers: the queue
 * that DecoderPipeline drains to the server, and the NoiseDetector. start checks the permission
 * and spawns the thread. stop only clears the running flag, and the loop ends after its current
 * read. Permission, setup and read failures all reach onAudioError with code -2002.
 */
package com.zenvivo.recognize.library.recognizer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zenvivo.recognize.library.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone on its own thread, in 100 ms buffers. Each
 * buffer is queued for the decoder pipeline and handed to the silence detector. The callback hears
 * of the first buffer (audio started) or of a failure.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 16000;
    /**
     * 16000 samples per second × 0.1 s × 2 bytes per sample = 3200 bytes per read.
     */
    private static final int BUFFER_BYTES = 3200;

    private final Context context;
    private final NoiseDetector vad;
    /**
     * Unbounded, so offer always succeeds; chunks build up until the pipeline takes them or reset
     * clears them.
     */
    private final BlockingQueue<byte[]> audioData = new LinkedBlockingQueue<>();
    private volatile RecognizerCallback callback;
    private volatile boolean running;
    /**
     * The thread that owns the recording loop. A later start replaces it, and the older loop then
     * sees the mismatch and ends.
     */
    private volatile Thread thread;

    public AudioRecorder(Context context, NoiseDetector vad) {
        this.context = context;
        this.vad = vad;
    }

    public void setCallback(RecognizerCallback callback) {
        this.callback = callback;
    }

    public BlockingQueue<byte[]> getAudioData() {
        return audioData;
    }

    /**
     * Does nothing while already running. Without the RECORD_AUDIO permission it reports -2002 and
     * starts no thread.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            reportError(-2002, "没有录音权限");
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "hx-asr-record");
        thread.start();
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            // The record buffer holds at least two 100 ms reads (6400 bytes), or more if the
            // device minimum is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_BYTES * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                reportError(-2002, "录音机初始化失败");
                return;
            }
            record.startRecording();
            byte[] buffer = new byte[BUFFER_BYTES];
            boolean started = false;
            // Checked on every pass, so stop() or a newer start() ends this loop after the current
            // read returns.
            while (running && thread == Thread.currentThread()) {
                int n = record.read(buffer, 0, buffer.length);
                if (n < 0) {
                    reportError(-2002, "录音失败：" + n);
                    return;
                }
                // A zero-byte read is retried and does not count as the start of audio.
                if (n == 0) {
                    continue;
                }
                // The chunk is copied because the next read overwrites buffer while the queue and
                // the detector still hold this chunk.
                byte[] chunk = new byte[n];
                System.arraycopy(buffer, 0, chunk, 0, n);
                RecognizerCallback cb = callback;
                // onAudioStart fires once, on the first non-empty chunk. started is set even when
                // no callback is present, so a callback set later never hears of the start.
                if (cb != null && !started) {
                    cb.onAudioStart();
                }
                started = true;
                audioData.offer(chunk);
                vad.processAudio(chunk);
            }
        } catch (RuntimeException e) {
            Logger.debug("record error " + e);
            reportError(-2002, "录音失败");
        } finally {
            // Only the thread that is still current clears running, so an old thread that ends
            // late cannot stop a newer recording.
            synchronized (this) {
                if (thread == Thread.currentThread()) {
                    running = false;
                }
            }
            if (record != null) {
                // AudioRecord.stop throws IllegalStateException when the recorder is not in a
                // stoppable state; release still runs in that case.
                try {
                    record.stop();
                } catch (IllegalStateException ignored) {
                }
                record.release();
            }
        }
    }

    private void reportError(int code, String message) {
        RecognizerCallback cb = callback;
        if (cb != null) {
            cb.onAudioError(code, message);
        }
    }

    /**
     * Only clears the flag. The thread sees it at its next loop check and releases the recorder
     * itself.
     */
    public synchronized void stop() {
        running = false;
    }

    /** Drops the audio not yet taken by the pipeline. */
    public void reset() {
        audioData.clear();
    }
}
