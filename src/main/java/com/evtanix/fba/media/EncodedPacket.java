package com.evtanix.fba.media;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * An encoded buffer together with its track and buffer info.
 */
public class EncodedPacket {
    /**
     * Holds references to buffer and info, not copies. The encoder reuses one BufferInfo across
     * packets within a drain loop.
     */
    String track = "";
    ByteBuffer buffer;
    MediaCodec.BufferInfo info;

    public EncodedPacket(String track, ByteBuffer buffer,
                         MediaCodec.BufferInfo info) {
        super();
        this.track = track;
        this.buffer = buffer;
        this.info = info;
    }
}
