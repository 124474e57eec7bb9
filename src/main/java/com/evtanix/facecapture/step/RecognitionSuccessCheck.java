/*
 * Check step whose result is code 1001 with the message that recognition succeeded, while accepts
 * returns false for every frame whatever the face state.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class RecognitionSuccessCheck extends FaceChainHandler {
    @Override
    @NotNull
    protected FaceResult createResult() {
        return new FaceResult(1001, "识别成功", 0L);
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        return false;
    }
}
