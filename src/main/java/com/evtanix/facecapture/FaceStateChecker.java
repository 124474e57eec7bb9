/*
 * Wraps the face-state engine for the liveness sessions. initEngine starts the engine and builds
 * two check chains. detect turns a frame into a face state, and validate and isFrontal run that
 * state through the quality chain and the frontal chain. initEngine must run before the other
 * methods, since the engine and the chains are null until then. A failed engine init is reported
 * as code 995, but the chains are still built.
 */
package com.evtanix.facecapture;

import com.evtanix.facecapture.listener.FaceChainHandler;
import com.evtanix.facecapture.log.FbaLog;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facecapture.result.ImageFrame;
import com.evtanix.facecapture.step.EyesClosedCheck;
import com.evtanix.facecapture.step.FaceBlurryCheck;
import com.evtanix.facecapture.step.FaceCountCheck;
import com.evtanix.facecapture.step.FaceDistanceCheck;
import com.evtanix.facecapture.step.FaceOccludedCheck;
import com.evtanix.facecapture.step.FaceTooDarkCheck;
import com.evtanix.facecapture.step.FakeFaceCheck;
import com.evtanix.facecapture.step.HeadPitchCheck;
import com.evtanix.facecapture.step.HeadYawCheck;
import com.evtanix.facecapture.step.MouthOpenCheck;
import com.evtanix.facecapture.step.RecognitionSuccessCheck;
import com.evtanix.facestate.FS_SDK;
import com.evtanix.facestate.FS_SDKFace;

/**
 * The face-state engine behind the liveness steps: reads a frame's face state, checks its quality
 * (one face, distance, sharpness, light, nothing covering it, a live face) and whether it is a
 * frontal photo (head straight, eyes open, mouth closed).
 */
public final class FaceStateChecker {
    private FS_SDK engine;
    private FaceChainHandler qualityChain;
    private FaceChainHandler frontalChain;

    public void initEngine(FaceCaptureConfig config) {
        // Turns logging on or off through the shared log instance.
        FbaLog.instance.setEnabled(config.isDebugMode());
        engine = new FS_SDK();
        int code = engine.init();
        if (code != 0 && config.getListener() != null) {
            // The failure goes to onResult rather than onError, carrying the engine's code in the
            // message.
            config.getListener().onResult(new FaceResult(995, "人脸引擎初始化失败：" + code, 0L));
        }
        qualityChain = new FaceCountCheck();
        // setNext returns the link it added, so each call extends the tail; a state that passes
        // every check reaches RecognitionSuccessCheck and gets its result.
        qualityChain.setNext(new FaceDistanceCheck())
                .setNext(new FaceBlurryCheck())
                .setNext(new FaceTooDarkCheck())
                .setNext(new FaceOccludedCheck())
                .setNext(new FakeFaceCheck())
                .setNext(new RecognitionSuccessCheck());
        frontalChain = new HeadYawCheck();
        // A separate RecognitionSuccessCheck ends this chain, since a handler holds only one next
        // link.
        frontalChain.setNext(new HeadPitchCheck())
                .setNext(new EyesClosedCheck())
                .setNext(new MouthOpenCheck())
                .setNext(new RecognitionSuccessCheck());
    }

    public FS_SDKFace detect(ImageFrame frame) {
        return engine.detect(frame.getImageData(), frame.getWidth(), frame.getHeight());
    }

    /** The quality checks' result: 1001 when the frame may be used. */
    public FaceResult validate(FS_SDKFace faceState) {
        return qualityChain.handle(faceState);
    }

    public boolean isFrontal(FS_SDKFace faceState) {
        // Only pass or fail is kept; the failing check's code is dropped.
        return frontalChain.handle(faceState).isSuccess();
    }

    public void release() {
        // Calling release before initEngine does nothing.
        if (engine != null) {
            engine.release();
        }
    }
}
