/*
 * Records mono 16-bit PCM from the microphone at 22050 Hz, encodes it to AAC with MediaCodec, and
 * hands the encoded packets to a VideoRecorder as the audio track. The constructor configures and
 * starts the codec. run then loops: it reads 1024-byte chunks, queues each into the codec and
 * drains the ready output. When stopEncoding clears the running flag, run stops and releases the
 * AudioRecord and the codec. Output timestamps come from currentTimeUs, which keeps them from
 * going back before the last written packet.
 */
package com.evtanix.fba.media;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.evtanix.facecapture.log.FbaLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoderThread extends Thread {
    private long lastPresentationTimeUs = 0;
    private long startTimeNanos = 0;
    private MediaCodec codec;
    private MediaFormat format;
    /**
     * Volatile, so the loop in run sees the flag that stopEncoding clears on another thread.
     */
    private volatile boolean running;

    private VideoRecorder recorder;

    public AudioEncoderThread(VideoRecorder mRecorder) {
        String TAG = "AudioThread";
        log(TAG);
        recorder = mRecorder;
        configure();
    }

    private void configure() {
        int SAMPLSE_RATE = 22050;
        String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
        format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLSE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 705600);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE,
                SAMPLSE_RATE);

        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            log("preper");

        } catch (IOException e) {
            e.printStackTrace();
        }
        running = true;
    }

    private void log(String message) {
        FbaLog.instance.info("FBA-VIDEO ---> " + message);
    }

    public void stopEncoding() {
        running = false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {

        int SAMPLSE_RATE = 22050;
        int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
        int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        int minSize = AudioRecord.getMinBufferSize(SAMPLSE_RATE,
                CHANNEL, ENCODING);
        int SOURCE = MediaRecorder.AudioSource.MIC;
        // 30720 bytes by default. If the device minimum is larger, it is rounded up to whole KiB
        // and then doubled, for example minSize 40000 gives (40000/1024+1)*1024*2 = 81920.
        int recordSize = 30720;
        if (recordSize < minSize) {
            int delta = minSize / 1024 + 1;
            recordSize = delta * 1024 * 2;
        }
        AudioRecord audio = new AudioRecord(SOURCE, SAMPLSE_RATE,
                CHANNEL, ENCODING, recordSize);
        ByteBuffer buf = ByteBuffer.allocateDirect(1024);
        int size = 0;
        audio.startRecording();
        while (running) {
            buf.clear();
            // Reads at most 1024 bytes. A result of zero or a negative error code skips the chunk
            // and loops again.
            size = audio.read(buf, 1024);
            if (size < 1)
                continue;

            // Setting the position to size and then flipping leaves the buffer readable from 0 to
            // size, so put copies exactly the bytes that were read.
            buf.position(size);
            buf.flip();
            ByteBuffer[] inputBuffers = codec
                    .getInputBuffers();
            ByteBuffer[] outputBuffers = codec
                    .getOutputBuffers();
            int inputBufferIndex = codec
                    .dequeueInputBuffer(10000);
            // The timeout is 10 ms. If no input buffer is free, this chunk is dropped, not
            // retried.
            if (inputBufferIndex >= 0) {

                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(buf);
                codec.queueInputBuffer(inputBufferIndex, 0, size, currentTimeUs(), 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = codec.dequeueOutputBuffer(
                    bufferInfo, 10000);
            // Drains at least once per chunk. After each handled index it dequeues again and keeps
            // going only while a non-negative index comes back, so a timeout or any status code
            // ends the drain.
            do {
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    log("audioINFO_OUTPUT_FORMAT_CHANGED");
                    MediaFormat newFormat = codec
                            .getOutputFormat();
                    if (recorder != null) {
                        log("添加音轨 INFO_OUTPUT_FORMAT_CHANGED " + newFormat.toString());
                        // Registers the new output format with the recorder as the audio track.
                        recorder.addTrack("TRACK_AUDIO", newFormat);
                    }
                } else if (outputBufferIndex < 0) {
                    log("encoderStatus < 0");
                } else {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Simply ignore codec config buffers.
                        bufferInfo.size = 0;
                        MediaFormat newFormat = codec
                                .getOutputFormat();
                        if (recorder != null) {
                            log("添加音轨 INFO_OUTPUT_FORMAT_CHANGED " + newFormat.toString());
                            recorder.addTrack("TRACK_AUDIO", newFormat);
                        }
                    }
                    if (bufferInfo.size != 0) {

                        if (recorder != null) {
                            if (recorder.isRecording()) {
                                // Packets are written only while the recorder reports that it is
                                // recording. The codec's own timestamp is replaced with the
                                // current clock.
                                bufferInfo.presentationTimeUs = currentTimeUs();
                                recorder.writePacket(
                                        new EncodedPacket("TRACK_AUDIO",
                                                outputBuffer, bufferInfo));
                                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                            }
                        }
                    }
                    // Every dequeued buffer goes back to the codec, whether it was written or not,
                    // or the codec would run out of output buffers.
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                }

                outputBufferIndex = codec
                        .dequeueOutputBuffer(bufferInfo, 10000);

            }
            while (outputBufferIndex >= 0);
        }
        // Reached only after stopEncoding. Frees the microphone first, then the encoder.
        audio.stop();
        audio.release();
        codec.stop();
        codec.release();
        log("audiomMediaCodec");
    }

    /**
     * Current time in microseconds, never earlier than the last written sample.
     */
    protected long currentTimeUs() {
        // Clamps to the last written time, for example last 5000 and now 4000 gives
        // 4000+(5000-4000) = 5000. Otherwise the clock value is used.
        long newTime = System.nanoTime() / 1000;
        return newTime < lastPresentationTimeUs
                ? (newTime + (lastPresentationTimeUs - newTime))
                : newTime;
    }

    @Override
    public synchronized void start() {
        startTimeNanos = System.nanoTime();
        super.start();
    }

}
