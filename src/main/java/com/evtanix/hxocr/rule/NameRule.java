/*
 * Head of the front chain. It validates the ID number with TextUtil.isValidId; on failure it sets
 * code 990 and clears the number, so later rules such as GenderRule and IdNumberRule see it empty.
 */
package com.evtanix.hxocr.rule;

import com.evtanix.hxocr.camera.TextUtil;
import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.CardInfo;
import com.evtanix.hxocr.model.OcrResult;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NameRule extends ResultHandler {

    @Override
    public boolean check(@NotNull OcrResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        CardInfo cardInfo = this.getFrontCardInfo(result);
        boolean yield = TextUtil.isValidId(cardInfo.getIdNo());
        if (!yield) {
            // 990 has no case in Recognizer.errorMessage, so the frame's message becomes the
            // unknown-error text.
            result.setCode(990);
            cardInfo.setIdNo("");
        }
        return yield;
    }

    /**
     * Overrides the base handler hook to answer true for this handler.
     */
    @Override
    protected boolean shouldStop() {
        return true;
    }
}
