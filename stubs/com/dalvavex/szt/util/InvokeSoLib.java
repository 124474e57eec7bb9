/*
 * Stand-in for the native liveness library (vendor .so, not served). No face analysis is done:
 * after Init and a reference selfie it keeps the first PHOTO_COUNT preview frames it is given as
 * the "best" photos and then reports the check as passed; without a selfie it reports a failure.
 * The app hands the frames back as JPEG (setPhotoJpgBuffer); getDataBuffer answers the JPEG of
 * photo 0, the one that is uploaded.
 */
package com.dalvavex.szt.util;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

import java.util.ArrayList;
import java.util.List;

public class InvokeSoLib {
    /** Frames kept before the check ends. */
    public static final int PHOTO_COUNT = 3;

    private static InvokeSoLib instance;

    private boolean inited;
    private byte[] selfPhoto;
    private final List<NV21PhotoBufParam> frames = new ArrayList<>();
    private final List<byte[]> jpgs = new ArrayList<>();

    public static synchronized InvokeSoLib getInstance() {
        if (instance == null) {
            instance = new InvokeSoLib();
        }
        return instance;
    }

    public synchronized int Init() {
        unInit();
        inited = true;
        return 0;
    }

    public synchronized void unInit() {
        inited = false;
        selfPhoto = null;
        frames.clear();
        jpgs.clear();
    }

    public synchronized void setSelfPhotoJpgBuffer(byte[] jpg) {
        selfPhoto = jpg;
    }

    /**
     * One NV21 preview frame: 0 while more are needed, 1 when the check has passed, -1 when it
     * cannot run (not initialised or no selfie).
     */
    public synchronized int addFrame(byte[] nv21, int width, int height) {
        if (!inited || selfPhoto == null) {
            return -1;
        }
        if (frames.size() < PHOTO_COUNT) {
            NV21PhotoBufParam frame = new NV21PhotoBufParam();
            frame.FeatureBuf = nv21.clone();
            frame.iWidth = width;
            frame.iHeight = height;
            frames.add(frame);
        }
        return frames.size() < PHOTO_COUNT ? 0 : 1;
    }

    public synchronized int getOFPhotoNum() {
        return frames.size();
    }

    public synchronized int getPhotoNV21Buffer(int index, NV21PhotoBufParam out) {
        if (index < 0 || index >= frames.size()) {
            return -1;
        }
        NV21PhotoBufParam frame = frames.get(index);
        out.FeatureBuf = frame.FeatureBuf;
        out.iWidth = frame.iWidth;
        out.iHeight = frame.iHeight;
        return 0;
    }

    public synchronized int setPhotoJpgBuffer(int index, byte[] jpg) {
        while (jpgs.size() <= index) {
            jpgs.add(null);
        }
        jpgs.set(index, jpg);
        return 0;
    }

    public synchronized int getDataBuffer(OFDataParam out) {
        out.DataBuf = jpgs.isEmpty() ? null : jpgs.get(0);
        return out.DataBuf == null ? -1 : 0;
    }
}
