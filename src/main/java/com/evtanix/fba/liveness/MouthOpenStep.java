/*
 * Liveness step that passes when the mouth is seen closed (state 0) and then open (state 1) for
 * longer than getFrameTime().
 */
package com.evtanix.fba.liveness;

import com.evtanix.facecapture.listener.BaseCaptureSession;
import com.evtanix.facecapture.log.FbaLog;
import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.Nullable;

public final class MouthOpenStep extends BaseCaptureSession {
    private boolean mouthClosed;
    private long mouthOpenStartTime = -1;

    @Override
    public int getStage() {
        return 3;
    }

    @Override
    protected int check(@Nullable  FS_SDKFace fdtResult, long timex) {
        Integer mouthState = fdtResult != null ? Integer.valueOf(fdtResult.getMouthState()) : null;
        FbaLog.instance.info("嘴巴状态 = " + mouthState);
        // The first open frame after a close stores the start, and a later open frame passes once
        // the gap strictly exceeds getFrameTime(). The start is not cleared when the mouth closes
        // again, and a start of 0 counts as unset.
        if (mouthState != null && mouthState.intValue() == 1 && this.mouthClosed) {
            if (this.mouthOpenStartTime > 0) {
                if (timex - this.mouthOpenStartTime > getFrameTime()) {
                    this.mouthOpenStartTime = -1;
                    this.mouthClosed = false;
                    FbaLog.instance.info("嘴巴检测成功");
                    return 1001;
                }
            } else {
                this.mouthOpenStartTime = timex;
            }
        }
        if (mouthState != null && mouthState.intValue() == 0) {
            this.mouthClosed = true;
        }
        return 1000;
    }
}
