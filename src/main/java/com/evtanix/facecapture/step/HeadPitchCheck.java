/*
 * Check step that accepts a frame only when the nod state is 0, and otherwise reports whether the
 * head is lowered or raised.
 */
package com.evtanix.facecapture.step;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.NotNull;

public final class HeadPitchCheck extends FaceChainHandler {
    private int nodeState;

    @Override
    @NotNull
    protected FaceResult createResult() {
        FaceResult faceResult;
        // Both branches use code 988, so only the message differs: a stored nod state above 1
        // means head down, and 1 or below means head up.
        if (this.nodeState > 1) {
            faceResult = new FaceResult(988, "低头", 0L);
        } else {
            faceResult = new FaceResult(988, "抬头", 0L);
        }
        return faceResult;
    }

    @Override
    protected boolean accepts(@NotNull FS_SDKFace faceState) {
        this.nodeState = faceState.getNodeState();
        return this.nodeState == 0;
    }
}
