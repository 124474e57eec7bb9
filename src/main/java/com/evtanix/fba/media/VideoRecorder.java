/*
 * Camera frames go from pushFrame through a bounded queue to run, which converts each frame, feeds
 * the encoder and calls drain to move encoded output into the muxer. addTrack, writePacket,
 * isRecording and the teardown in run lock the recorder, so the muxer and track map are only
 * touched under that lock. start must come before pushFrame accepts frames, and stopRecording ends
 * the loop, after which the audio thread, codec and muxer are shut down.
 */
package com.evtanix.fba.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.evtanix.facecapture.log.FbaLog;
import com.evtanix.yuvlib.YuvUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the session video: encodes the NV21 camera frames pushed to it as H.264 (frames are
 * converted to NV12 on the way), takes the AAC packets of its AudioEncoderThread, and muxes both
 * into an MP4 file. The muxer starts once both tracks are known; packets before that are dropped.
 */
public class VideoRecorder extends Thread {
    private static final String TRACK_VIDEO = "TRACK_VIDEO";
    private static final String TRACK_AUDIO = "TRACK_AUDIO";
    private static final int FRAME_RATE = 15;

    private final int width;
    private final int height;
    private final String filePath;
    /**
     * Holds at most 10 frames; offer returns false when it is full, so the newest frame is lost
     * and the producer never blocks.
     */
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(10);
    private final Map<String, Integer> tracks = new HashMap<>();
    /**
     * Volatile because pushFrame and stopRecording write or read it on the caller's thread while
     * run reads it on this thread.
     */
    private volatile boolean running;
    private MediaMuxer muxer;
    private boolean muxerStarted;
    private AudioEncoderThread audioThread;

    public VideoRecorder(int width, int height, String filePath) {
        super("hx-fba-video");
        this.width = width;
        this.height = height;
        this.filePath = filePath;
    }

    /** Queues a frame; while the encoder is behind, frames are dropped. */
    public void pushFrame(byte[] nv21) {
        if (running) {
            frames.offer(nv21);
        }
    }

    public void stopRecording() {
        running = false;
        interrupt();
    }

    public synchronized boolean isRecording() {
        return muxerStarted;
    }

    public synchronized void addTrack(String track, MediaFormat format) {
        // The muxer exists only after run has created it, so earlier calls are ignored; a second
        // call for the same track is ignored too, which keeps muxer.start to a single call.
        if (muxer == null || tracks.containsKey(track)) {
            return;
        }
        tracks.put(track, muxer.addTrack(format));
        if (tracks.containsKey(TRACK_VIDEO) && tracks.containsKey(TRACK_AUDIO)) {
            muxer.start();
            muxerStarted = true;
        }
    }

    public synchronized void writePacket(EncodedPacket packet) {
        Integer index = tracks.get(packet.track);
        // Packets arriving before both tracks are registered, or after teardown has reset the
        // flag, are silently discarded.
        if (muxerStarted && index != null) {
            muxer.writeSampleData(index, packet.buffer, packet.info);
        }
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts so that pushFrame accepts frames at once and the run loop
        // does not exit immediately.
        running = true;
        super.start();
    }

    @Override
    public void run() {
        MediaCodec codec = null;
        try {
            muxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // Bit rate is three bits per pixel, so 640x480 gives 921600 bits per second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            audioThread = new AudioEncoderThread(this);
            audioThread.start();
            long startNanos = System.nanoTime();
            // NV12 needs a full luma plane plus half-size interleaved chroma; 640x480 gives 460800
            // bytes, reused for every frame.
            byte[] nv12 = new byte[width * height * 3 / 2];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (running) {
                byte[] frame;
                try {
                    // The timeout makes the loop recheck running at least every 100 ms even when
                    // no frames arrive.
                    frame = frames.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (frame == null) {
                    continue;
                }
                YuvUtils.nv21ToNV12(frame, width, height, 0, nv12);
                // Waits up to 10 ms; if no input buffer is free the frame is lost, but drain still
                // runs.
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    buffer.clear();
                    buffer.put(nv12, 0, Math.min(nv12.length, buffer.remaining()));
                    // Presentation time is microseconds since the loop began, so 1.5 s after start
                    // gives 1500000.
                    codec.queueInputBuffer(in, 0, nv12.length, (System.nanoTime() - startNanos) / 1000, 0);
                }
                drain(codec, info);
            }
        } catch (IOException | RuntimeException e) {
            FbaLog.instance.error("video recorder: " + e.getMessage());
        } finally {
            // Teardown stops audio first, then the encoder, then the muxer under the lock so a
            // concurrent writePacket cannot reach a released muxer.
            if (audioThread != null) {
                audioThread.stopEncoding();
            }
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            synchronized (this) {
                if (muxer != null) {
                    if (muxerStarted) {
                        // MediaMuxer.stop throws if start was never called, so it is skipped when
                        // a track never arrived.
                        muxer.stop();
                    }
                    muxer.release();
                }
                muxerStarted = false;
            }
        }
    }

    private void drain(MediaCodec codec, MediaCodec.BufferInfo info) {
        int out;
        // A zero timeout keeps draining without blocking until the encoder has nothing ready.
        while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(TRACK_VIDEO, codec.getOutputFormat());
            } else if (out >= 0) {
                // Codec-config buffers are skipped because that data already travels in the output
                // format given to addTrack.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    writePacket(new EncodedPacket(TRACK_VIDEO, codec.getOutputBuffer(out), info));
                }
                // Every dequeued output index must be handed back, or the encoder runs out of
                // output buffers.
                codec.releaseOutputBuffer(out, false);
            }
        }
    }
}
