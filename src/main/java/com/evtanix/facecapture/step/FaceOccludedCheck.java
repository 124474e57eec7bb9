/*
 * Check step that accepts a frame only when getFaceErase() is 0; when it rejects, its result is
 * code 990 with the message that the face is occluded.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class FaceOccludedCheck extends FaceChainHandler {
    @Override
    @NotNull
    protected FaceResult createResult() {
        return new FaceResult(990, "人脸被遮挡", 0L);
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        return faceState.getFaceErase() == 0;
    }
}
