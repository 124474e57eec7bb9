/*
 * Check step that accepts a frame only when the face size state is 0, and otherwise reports the
 * face as too close or too far.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class FaceDistanceCheck extends FaceChainHandler {
    private int faceSize;

    @Override
    @NotNull
    protected FaceResult createResult() {
        FaceResult faceResult;
        // Uses the size saved by accepts: 2 or more gives 985 (too close), while 1 or below gives
        // 984 (too far).
        if (this.faceSize > 1) {
            faceResult = new FaceResult(985, "人脸过近", 0L);
        } else {
            faceResult = new FaceResult(984, "人脸过远", 0L);
        }
        return faceResult;
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        this.faceSize = faceState.getFaceSize();
        return this.faceSize == 0;
    }
}
