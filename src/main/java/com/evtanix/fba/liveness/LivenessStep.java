/*
 * Base for liveness actions that pass on an action frame, then a ready frame, then another action
 * frame, with the two action frames at least getFrameTime() apart. Subclasses supply only
 * readState and the two state tests.
 */
package com.evtanix.fba.liveness;

import com.evtanix.facecapture.listener.BaseCaptureSession;
import com.evtanix.facecapture.log.FbaLog;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.Nullable;

public abstract class LivenessStep extends BaseCaptureSession {
    /**
     * Time of the latest action frame, or -1 when unset; the greater-than-0 test below also treats
     * a start of 0 as unset.
     */
    private long actionStartTime = -1L;
    private boolean actionStarted;
    private boolean readyReached;

    public abstract boolean isActionState(int currentState);

    public abstract boolean isReadyState(int currentState);

    @Nullable
    public abstract Integer readState(@Nullable FS_SDKFace fS_SDKFace);

    // Returns 1000 while the action is still being checked, 1001 once it has been completed
    @Override
    protected int check(@Nullable FS_SDKFace fdtResult, long timex) {
        Integer readState = readState(fdtResult);
        int current = readState != null ? readState.intValue() : -1;
        FbaLog.instance.info("current state = " +
                current + "  timex = " + timex);
        // Ready frames count only after some action frame has been seen.
        if (isReadyState(current) && this.actionStarted) {
            this.readyReached = true;
            return 1000;
        }
        if (isActionState(current)) {
            this.actionStarted = true;
            // Example: with getFrameTime() at 500, action at 100, ready at 300 and action at 700
            // gives 600 and passes. An action at 400 instead only moves the start to 400 and needs
            // another ready frame.
            if (this.actionStartTime > 0 && this.readyReached) {
                this.readyReached = false;
                if (timex - this.actionStartTime >= getFrameTime()) {
                    this.actionStarted = false;
                    this.actionStartTime = -1;
                    FbaLog.instance.info("check success");
                    return 1001;
                }
            }
            this.actionStartTime = timex;
        }
        return 1000;
    }
}
