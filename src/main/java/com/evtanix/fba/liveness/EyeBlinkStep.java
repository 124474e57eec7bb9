/*
 * Blink step for LivenessStep that reads the eye state, treating 0 as the ready state and 1 as the
 * action state.
 */
package com.evtanix.fba.liveness;

import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.Nullable;

public final class EyeBlinkStep extends LivenessStep {
    @Override
    public int getStage() {
        return 2;
    }

    @Override
    public boolean isActionState(int currentState) {
        return currentState == 1;
    }

    @Override
    public boolean isReadyState(int currentState) {
        return currentState == 0;
    }

    @Override
    @Nullable
    public Integer readState(@Nullable FS_SDKFace it) {
        // A null face yields null, which LivenessStep maps to -1; that value is neither the ready
        // nor the action state.
        return it != null ? Integer.valueOf(it.getEyeState()) : null;
    }
}
