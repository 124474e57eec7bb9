package com.todoroo.aacenc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the native AAC encoder library (not available): the same three calls over the
 * platform's AAC-LC encoder (MediaCodec). init opens the output file, encode feeds PCM and writes
 * each encoded frame with an ADTS header, uninit drains the encoder and closes the file.
 */
public class AACEncoder {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private MediaCodec codec;
    private FileOutputStream out;
    private int channels;
    private int rateIndex;
    private int bytesPerSecond;
    private long presentationUs;

    public void init(int bitRate, int channels, int sampleRate, int bitsPerSample, String outputFile) {
        this.channels = channels;
        this.bytesPerSecond = sampleRate * channels * bitsPerSample / 8;
        rateIndex = 8;
        for (int i = 0; i < RATES.length; i++) {
            if (RATES[i] == sampleRate) {
                rateIndex = i;
            }
        }
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            out = new FileOutputStream(outputFile);
        } catch (IOException e) {
            throw new IllegalStateException("AAC encoder init failed", e);
        }
    }

    public void encode(byte[] pcm) {
        int offset = 0;
        while (offset < pcm.length) {
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(in);
                buffer.clear();
                int n = Math.min(buffer.remaining(), pcm.length - offset);
                buffer.put(pcm, offset, n);
                codec.queueInputBuffer(in, 0, n, presentationUs, 0);
                presentationUs += n * 1000000L / bytesPerSecond;
                offset += n;
            }
            drain(false);
        }
    }

    public void uninit() {
        try {
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                codec.queueInputBuffer(in, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
        } finally {
            codec.stop();
            codec.release();
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void drain(boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int tries = 0; tries < 200; tries++) {
            int index = codec.dequeueOutputBuffer(info, untilEnd ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
                continue;
            }
            if (index < 0) {
                continue;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                byte[] frame = new byte[info.size + 7];
                writeAdtsHeader(frame, frame.length);
                buffer.position(info.offset);
                buffer.get(frame, 7, info.size);
                try {
                    out.write(frame);
                } catch (IOException e) {
                    throw new IllegalStateException("AAC write failed", e);
                }
            }
            codec.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    private void writeAdtsHeader(byte[] packet, int length) {
        int profile = 2; // AAC LC
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (rateIndex << 2) + (channels >> 2));
        packet[3] = (byte) (((channels & 3) << 6) + (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        packet[5] = (byte) (((length & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
