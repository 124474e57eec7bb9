/*
 * Shake step for LivenessStep that reads the shake state, treating 0 as the action state and any
 * positive value as the ready state, so a pass needs still, turned, then still again.
 */
package com.evtanix.fba.liveness;

import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.Nullable;

public final class HeadShakeStep extends LivenessStep {
    @Override
    public int getStage() {
        return 1;
    }

    @Override
    public boolean isActionState(int currentState) {
        return currentState == 0;
    }

    @Override
    public boolean isReadyState(int currentState) {
        return currentState > 0;
    }

    @Override
    @Nullable
    public Integer readState(@Nullable FS_SDKFace it) {
        return it != null ? Integer.valueOf(it.getShakeState()) : null;
    }
}
