/*
 * Callback pair for continuous recognition; Recognizer reports timeouts, with code 996, through
 * onSuccess as well.
 */
package com.evtanix.hxocr.chain;

import com.evtanix.hxocr.model.OcrResult;

import org.jetbrains.annotations.NotNull;

public interface ResultListener {
    void onSuccess(@NotNull OcrResult result);

    void onFailure(@NotNull OcrResult result);
}
