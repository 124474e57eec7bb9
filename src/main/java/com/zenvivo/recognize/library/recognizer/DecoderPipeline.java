package com.zenvivo.recognize.library.recognizer;

import com.zenvivo.recognize.library.session.CommunicationService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends the recorded audio to the server once a decode token is granted: takes buffers from the
 * recorder's queue while recording goes on, and when recording has ended and the queue is empty
 * tells its stop listener (which sends the audio end). cancel() stops it without that.
 */
public class DecoderPipeline {
    private static final int CMD_AUDIO = 31;

    public interface StopListener {
        void onStop();
    }

    private BlockingQueue<byte[]> audioSource;
    private StopListener stopListener;
    private volatile boolean recording;
    private volatile boolean canceled;
    private Thread thread;

    public void setAudioSource(BlockingQueue<byte[]> audioSource) {
        this.audioSource = audioSource;
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public synchronized void start() {
        canceled = false;
        final BlockingQueue<byte[]> source = audioSource;
        final StopListener listener = stopListener;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!canceled) {
                        byte[] chunk = source.poll(50, TimeUnit.MILLISECONDS);
                        if (chunk != null) {
                            CommunicationService service = CommunicationService.getInstance();
                            if (service != null) {
                                service.send(CMD_AUDIO, chunk);
                            }
                        } else if (!recording) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (!canceled && listener != null) {
                    listener.onStop();
                }
            }
        }, "hx-asr-decode");
        thread.start();
    }

    public synchronized void cancel() {
        canceled = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
