/*
 * Turns camera frames into ID-card recognition results. recognize runs FaceStateChecker twice,
 * first with side 0 and then with the requested card side. A frame that passes goes through the
 * front or back rule chain and the outcome is reported to a ResultListener, with a timeout result
 * once elapsed time exceeds timeoutMs. recognizeOnce runs the two checks only and reports once to
 * a OnceResultListener. Both methods share startTime and firstCall, which reset() rearms.
 */
package com.evtanix.hxocr.chain;

import com.evtanix.hxocr.FaceStateChecker;
import com.evtanix.hxocr.camera.Logger;
import com.evtanix.hxocr.camera.TimeoutUtil;
import com.evtanix.hxocr.model.OcrResult;
import com.evtanix.hxocr.rule.ChineseCharRule;
import com.evtanix.hxocr.rule.DigitFreeRule;
import com.evtanix.hxocr.rule.GenderRule;
import com.evtanix.hxocr.rule.IdNumberRule;
import com.evtanix.hxocr.rule.IdValidityHandler;
import com.evtanix.hxocr.rule.NameCharsetRule;
import com.evtanix.hxocr.rule.NameRule;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Recognizer {
    private long timeoutMs;
    /**
     * Set from the wall clock on the first call after construction or reset(). Elapsed time is
     * currentTime minus this value, so callers must pass currentTime from System.currentTimeMillis
     * as well.
     */
    private long startTime;
    private boolean firstCall;
    @NotNull
    private FaceStateChecker sdkManager;

    /**
     * Head of the front-side chain, linked in the constructor as NameRule, DigitFreeRule,
     * GenderRule, NameCharsetRule, IdNumberRule.
     */
    private final NameRule frontRules;
    private final ChineseCharRule backRules;
    /**
     * When true, a chain-checked result counts as success only if result.isVerified() holds. It is
     * false by default.
     */
    private boolean requireVerify;

    public Recognizer(@NotNull FaceStateChecker sdkManager, long timeoutMs) {
        Intrinsics.checkNotNullParameter(sdkManager, "sdkManager");
        this.sdkManager = sdkManager;
        this.timeoutMs = timeoutMs;
        this.startTime = System.currentTimeMillis();
        this.firstCall = true;
        this.frontRules = new NameRule();
        this.backRules = new ChineseCharRule();
        DigitFreeRule digitFreeRule = new DigitFreeRule();

        GenderRule genderRule = new GenderRule();

        NameCharsetRule nameCharsetRule = new NameCharsetRule();

        IdNumberRule idNumberRule = new IdNumberRule();

        // Each setNext call is made on the value the previous call returns, which builds the
        // five-rule front chain in this order.
        frontRules.setNext(digitFreeRule)
                .setNext(genderRule)
                .setNext(nameCharsetRule)
                .setNext(idNumberRule);

        ResultHandler backHead = new IdValidityHandler();
        backRules.setNext(backHead);
    }

    public final boolean recognize(@NotNull byte[] image, int width, int height,
                                   long currentTime, int cardSide, @NotNull ResultListener listener) {
        Intrinsics.checkNotNullParameter(image, "imageData");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // The first frame restarts the clock, so time between construction and the first frame
        // does not count toward the timeout.
        if (firstCall) {
            startTime = System.currentTimeMillis();
            firstCall = false;
        }
        long costTime = currentTime - startTime;
        OcrResult result = new OcrResult(1000, "检测中", costTime, cardSide);
        // Side 0 is checked first, and only a pass leads to the second check for cardSide. Both
        // checks write into the same result.
        if (sdkManager.checkFace(image, width, height, 0, result)) {
            if (sdkManager.checkFace(image, width, height, cardSide, result)) {
                result.setCode(1001);
                result.setMsg("识别成功");
                // cardSide 1 selects the front chain; any other value, including the config
                // default -1, selects the back chain.
                ResultHandler handler = cardSide == 1 ? frontRules : backRules;
                handler.handle(result);
                // With verification required, an unverified result falls through to the failure
                // path below, keeping code 1001 or whatever code the chain set.
                if (requireVerify) {
                    if (result.isVerified()) {
                        result.setCode(1001);
                        result.setMsg("识别成功");
                        listener.onSuccess(result);
                        // Finish the test if it's success.
                        return true;
                    }
                } else {
                    result.setCode(1001);
                    result.setMsg("识别成功");
                    listener.onSuccess(result);
                    // Finish the test if it's success.
                    return true;
                }
            }
        }

        // Codes with no case in errorMessage, such as 1001 or 990, get the default unknown-error
        // message.
        result.setMsg(errorMessage(result.getCode()));
        // Example: with timeoutMs 30000 and a frame 31000 ms after the first, costTime is 31000.
        // Unless TimeoutUtil reports running, code 996 is sent through onSuccess and true ends the
        // run.
        if (costTime > this.timeoutMs) {
            if (!TimeoutUtil.StateGuard.isRunning()) {
                result.setCode(996);
                result.setMsg("检测超时");
                listener.onSuccess(result);
                return true;
            }
        }
        // Returning false means no final result was delivered for this frame.
        listener.onFailure(result);

        return false;
    }

    /**
     * Uses the same clock handling and two-step check as recognize, but runs no rule chain and has
     * no timeout. The listener is called exactly once, with moveNext true only when both checks
     * pass.
     */
    public final void recognizeOnce(@NotNull byte[] nv21, int width, int height, long currentTime, int cardSide, @NotNull OnceResultListener listener) {
        Intrinsics.checkNotNullParameter(nv21, "imageData");
        Intrinsics.checkNotNullParameter(listener, "listener");
        if (firstCall) {
            startTime = System.currentTimeMillis();
            firstCall = false;
        }
        long costTime = currentTime - startTime;
        OcrResult result = new OcrResult(1000, "检测中", costTime, cardSide);
        if (sdkManager.checkFaceStateOnce(nv21, width, height, 0, result)) {
            if (sdkManager.checkFaceStateOnce(nv21, width, height, cardSide, result)) {
                result.setCode(1001);
                result.setMsg("识别成功");
                listener.onResult(result, true);
            } else {
                result.setMsg(errorMessage(result.getCode()));
                Logger.info("检测单次识别结束 onResult");
                listener.onResult(result, false);
            }
        } else {
            result.setMsg(errorMessage(result.getCode()));
            Logger.info("单次识别结束 onResult");
            listener.onResult(result, false);
        }
    }

    /**
     * Rearms firstCall, so the next frame sets startTime again and the value assigned here is then
     * replaced.
     */
    public final void reset() {
        this.startTime = System.currentTimeMillis();
        this.firstCall = true;
    }

    public final void setRequireVerify(boolean require) {
        this.requireVerify = require;
    }

    /**
     * Maps checker result codes to messages; only the six listed codes have their own text.
     */
    private final String errorMessage(int code) {
        String message;
        switch (code) {
            case 991:
                message = "质检失败";
                break;
            case 992:
                message = "输入图片为空";
                break;
            case 993:
                message = "身份证模糊";
                break;
            case 994:
                message = "身份证反光";
                break;
            case 995:
                message = "身份证不完整";
                break;
            case 1000:
                message = "检测中";
                break;
            default:
                message = "未知报错";
                break;

        }
        return message;
    }
}
