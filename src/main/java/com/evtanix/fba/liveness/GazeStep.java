/*
 * Liveness step that passes once nod state 0, shake state 0 and eye state 1 are held together for
 * at least getFrameTime(). Each frame returns 1000 until the hold has lasted long enough.
 */
package com.evtanix.fba.liveness;

import com.evtanix.facecapture.listener.BaseCaptureSession;
import com.evtanix.facecapture.log.FbaLog;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.Nullable;

public final class GazeStep extends BaseCaptureSession {
    private long gazeStartTime = -1;

    @Override
    public int getStage() {
        return 4;
    }

    @Override
    protected int check(@Nullable FS_SDKFace fdtResult, long timex) {
        Integer nodeState = fdtResult != null ? Integer.valueOf(fdtResult.getNodeState()) : null;
        Integer shakeState = fdtResult != null ? Integer.valueOf(fdtResult.getShakeState()) : null;
        Integer eyeState = fdtResult != null ? Integer.valueOf(fdtResult.getEyeState()) : null;
        // A missing face, or any of the three states off target, breaks the gaze and clears the
        // start time.
        if (nodeState == null || nodeState.intValue() != 0 || shakeState == null || shakeState.intValue() != 0 ||
                eyeState == null || eyeState.intValue() != 1) {
            FbaLog.instance.info("未注视。。。" + nodeState + shakeState + eyeState);
            this.gazeStartTime = -1;
        } else if (this.gazeStartTime < 0) {
            FbaLog.instance.info("开始注视。。。");
            this.gazeStartTime = timex;
            return 1000;
        } else if (timex - this.gazeStartTime >= getFrameTime()) {
            this.gazeStartTime = -1;
            return 1001;
        }
        return 1000;
    }
}
