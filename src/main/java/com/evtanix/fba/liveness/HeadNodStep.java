/*
 * Nod step for LivenessStep that reads the nod state, treating 0 as the action state and any
 * positive value as the ready state.
 */
package com.evtanix.fba.liveness;

import com.evtanix.facestate.FS_SDKFace;

import org.jetbrains.annotations.Nullable;

public final class HeadNodStep extends LivenessStep {
    public static final Companion Companion = new Companion();

    @Override
    public int getStage() {
        return 5;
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
        return it != null ? Integer.valueOf(it.getNodeState()) : null;
    }

    /**
     * Has no members; the static Companion field holds its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
