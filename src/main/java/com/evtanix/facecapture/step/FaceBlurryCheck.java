/*
 * Check step that accepts a frame only when getFaceLive() is 0; when it rejects, its result is
 * code 986 with the message for a blurry face.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class FaceBlurryCheck extends FaceChainHandler {
    @Override
    @NotNull
    protected FaceResult createResult() {
        return new FaceResult(986, "人脸模糊", 0L);
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        return faceState.getFaceLive() == 0;
    }
}
