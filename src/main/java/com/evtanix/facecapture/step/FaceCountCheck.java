/*
 * Check step that accepts only when exactly one face is reported, and picks its result message
 * from the face count that accepts last stored.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class FaceCountCheck extends FaceChainHandler {
    private int faceNum;

    @Override
    @NotNull
    protected FaceResult createResult() {
        FaceResult faceResult;
        // Relies on accepts having stored the count first: a count of 0 or less gives 998 (no
        // face), and 2 or more gives 999 (several faces).
        if (this.faceNum < 1) {
            faceResult = new FaceResult(998, "当前无人脸", 0L);
        } else {
            faceResult = new FaceResult(999, "检测到多张人脸", 0L);
        }
        return faceResult;
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        this.faceNum = faceState.getFaceNum();
        return this.faceNum == 1;
    }
}
