/*
 * Check step that accepts a frame only when getFaceBlur() is 0; when it rejects, its result is
 * code 989 with the message that the face is fake.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class FakeFaceCheck extends FaceChainHandler {
    @Override
    @NotNull
    protected FaceResult createResult() {
        return new FaceResult(989, "人脸为假脸", 0L);
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        return faceState.getFaceBlur() == 0;
    }
}
