/*
 * Single-shot callback; in Recognizer.recognizeOnce, moveNext is true only when both checks
 * passed.
 */
package com.evtanix.hxocr.chain;

import com.evtanix.hxocr.model.OcrResult;

import org.jetbrains.annotations.NotNull;

public interface OnceResultListener {
    void onResult(@NotNull OcrResult result, boolean moveNext);
}
