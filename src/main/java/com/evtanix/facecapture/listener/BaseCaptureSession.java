package com.evtanix.facecapture.listener;

import com.evtanix.facecapture.FaceStateChecker;
import com.evtanix.facecapture.result.FaceResult;
import com.evtanix.facecapture.result.ImageFrame;
import com.evtanix.facestate.FS_SDKFace;

/**
 * One liveness step (an action the user makes), linked to the step before it. Frames go to the
 * session built last (the entry); it checks the total timeout and the frame quality, then hands
 * the frame to the earliest step not yet completed. A step has its own timeout; each completed
 * step keeps its frame in the result, and the entry's completion ends the session with 1001.
 */
public abstract class BaseCaptureSession {
    private long stepTimeout;
    private long timeout;
    private long frameTime;
    private FaceStateChecker validator;
    private boolean firstStep;
    private BaseCaptureSession previousSession;

    private boolean completed;
    private long startTime = -1;
    private long stepStartTime = -1;
    private final FaceResult result = new FaceResult(1000, "", 0L);

    /** The action this step checks (1 head shake, 2 blink, 3 mouth, 4 gaze, 5 nod). */
    public abstract int getStage();

    /** 1001 when this frame completes the action, else 1000. */
    protected abstract int check(FS_SDKFace faceState, long timex);

    public long getFrameTime() {
        return frameTime;
    }

    public void setFrameTime(long frameTime) {
        this.frameTime = frameTime;
    }

    public void setStepTimeout(long stepTimeout) {
        this.stepTimeout = stepTimeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setValidator(FaceStateChecker validator) {
        this.validator = validator;
    }

    /** Set on the entry session: it owns the total timeout. */
    public void setFirstStep(boolean firstStep) {
        this.firstStep = firstStep;
    }

    public void setPreviousSession(BaseCaptureSession previousSession) {
        this.previousSession = previousSession;
    }

    /**
     * Runs one frame; true when the session has ended (its result was reported).
     */
    public boolean processFrame(ImageFrame frame, CaptureListener listener) {
        long now = frame.getTimestamp();
        if (startTime < 0) {
            startTime = now;
        }
        if (firstStep && timeout > 0 && now - startTime > timeout) {
            report(listener, 997, "检测超时", now);
            return true;
        }
        FS_SDKFace faceState = validator.detect(frame);
        FaceResult quality = validator.validate(faceState);
        if (!quality.isSuccess()) {
            quality.setTime(now - startTime);
            listener.onWarning(quality);
            return false;
        }
        if (result.getImageCount() == 0 && validator.isFrontal(faceState)) {
            result.addImage(1, frame.getImageData(), frame.getWidth(), frame.getHeight());
        }
        return pendingStep().runStep(this, frame, faceState, listener);
    }

    /** The earliest step of the chain not completed yet. */
    private BaseCaptureSession pendingStep() {
        BaseCaptureSession pending = this;
        for (BaseCaptureSession s = previousSession; s != null; s = s.previousSession) {
            if (!s.completed) {
                pending = s;
            }
        }
        return pending;
    }

    private boolean runStep(BaseCaptureSession entry, ImageFrame frame, FS_SDKFace faceState, CaptureListener listener) {
        long now = frame.getTimestamp();
        if (stepStartTime < 0) {
            stepStartTime = now;
            listener.onStepStart(getStage());
        }
        if (stepTimeout > 0 && now - stepStartTime > stepTimeout) {
            entry.report(listener, 980, "动作超时", now);
            return true;
        }
        if (check(faceState, now) != 1001) {
            return false;
        }
        completed = true;
        frame.setValid(true);
        listener.onStepComplete(getStage());
        entry.result.addImage(entry.result.getImageCount() + 1, frame.getImageData(), frame.getWidth(), frame.getHeight());
        if (this == entry) {
            entry.report(listener, 1001, "识别成功", now);
            return true;
        }
        return false;
    }

    private void report(CaptureListener listener, int code, String msg, long now) {
        result.setCode(code);
        result.setMsg(msg);
        result.setTime(now - startTime);
        listener.onResult(result);
    }

    /** Back to the start: every step of the chain not done, no time taken, no frames kept. */
    public void reset() {
        for (BaseCaptureSession s = this; s != null; s = s.previousSession) {
            s.completed = false;
            s.startTime = -1;
            s.stepStartTime = -1;
            s.result.reset();
        }
    }
}
