/*
 * Check step that accepts a frame only when the shake state is 0, and otherwise reports which way
 * the head is turned.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class HeadYawCheck extends FaceChainHandler {
    private int shakeState;

    @Override
    @NotNull
    protected FaceResult createResult() {
        FaceResult faceResult;
        // Both branches share code 988: a stored shake state above 1 gives the right-shake
        // message, and 1 or below gives the left-shake message.
        if (this.shakeState > 1) {
            faceResult = new FaceResult(988, "右摇头", 0L);
        } else {
            faceResult = new FaceResult(988, "左摇头", 0L);
        }
        return faceResult;
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        this.shakeState = faceState.getShakeState();
        return this.shakeState == 0;
    }
}
