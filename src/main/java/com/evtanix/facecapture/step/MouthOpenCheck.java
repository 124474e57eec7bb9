/*
 * Check step that accepts a frame only when the mouth state is 0; when it rejects, its result is
 * code 988 with the message for an open mouth.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class MouthOpenCheck extends FaceChainHandler {
    @Override
    @NotNull
    protected FaceResult createResult() {
        return new FaceResult(988, "张嘴", 0L);
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        return faceState.getMouthState() == 0;
    }
}
