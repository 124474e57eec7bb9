package com.evtanix.facestate;

/**
 * Stand-in for the vendor face-state engine's per-frame result (the engine is not available):
 * the states FS_SDK reads off a frame. faceNum faces; faceSize 0 fine, 1 too far, 2 too near;
 * shakeState 0 straight, 1 left, 2 right; nodeState 0 straight, 1 up, 2 down; eyeState 1 open,
 * 0 closed; mouthState 1 open, 0 closed; faceQuality 0 fine, 1 too dark; faceLive 0 sharp,
 * 1 blurry; faceBlur (fake face) and faceErase (covered) 0.
 */
public class FS_SDKFace {
    int faceNum;
    int faceSize;
    int shakeState;
    int nodeState;
    int eyeState;
    int mouthState;
    int faceQuality;
    int faceLive;
    int faceBlur;
    int faceErase;

    public int getFaceNum() {
        return faceNum;
    }

    public int getFaceSize() {
        return faceSize;
    }

    public int getShakeState() {
        return shakeState;
    }

    public int getNodeState() {
        return nodeState;
    }

    public int getEyeState() {
        return eyeState;
    }

    public int getMouthState() {
        return mouthState;
    }

    public int getFaceQuality() {
        return faceQuality;
    }

    public int getFaceLive() {
        return faceLive;
    }

    public int getFaceBlur() {
        return faceBlur;
    }

    public int getFaceErase() {
        return faceErase;
    }
}
