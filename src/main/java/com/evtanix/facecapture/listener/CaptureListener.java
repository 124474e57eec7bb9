package com.evtanix.facecapture.listener;

import com.evtanix.facecapture.result.FaceResult;

/**
 * Liveness session events: a step (its stage 1..5) starts and completes, a frame fails a quality
 * check (warning), and the session ends (result: 1001 passed, 980 step timeout, 997 total
 * timeout, 99x camera/engine failures).
 */
public interface CaptureListener {
    void onStepStart(int action);

    void onStepComplete(int action);

    void onResult(FaceResult model);

    void onWarning(FaceResult model);

    void onError(int code, String err);
}
