/*
 * Check step that accepts a frame when the face quality value is 0 or 2; any other value, such as
 * 1, leads to result 987 with the message for a face that is too dark.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class FaceTooDarkCheck extends FaceChainHandler {
    private int faceQuality;

    @Override
    @NotNull
    protected FaceResult createResult() {
        return new FaceResult(987, "人脸过暗", 0L);
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        this.faceQuality = faceState.getFaceQuality();
        return this.faceQuality == 0 || this.faceQuality == 2;
    }
}
