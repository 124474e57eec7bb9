package com.evtanix.facecapture.listener;

import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facestate.FS_SDKFace;

/**
 * One check in a chain over the face state: a face state it accepts goes on to the next check;
 * the first check that does not accept gives its result. The chain ends in a check that accepts
 * nothing and gives the passing result.
 */
public abstract class FaceChainHandler {
    private FaceChainHandler next;

    /** Links next after this one and returns it, so chains read left to right. */
    public FaceChainHandler setNext(FaceChainHandler next) {
        this.next = next;
        return next;
    }

    public FaceResult handle(FS_SDKFace faceState) {
        if (!accepts(faceState) || next == null) {
            return createResult();
        }
        return next.handle(faceState);
    }

    protected abstract FaceResult createResult();

    protected abstract boolean accepts(FS_SDKFace faceState);
}
