/*
 * Front-side rule that settles the birth date, deriving it from the ID number when one is present.
 */
package com.evtanix.hxocr.rule;

import com.evtanix.hxocr.camera.TextUtil;
import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.CardInfo;
import com.evtanix.hxocr.model.OcrResult;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class IdNumberRule extends ResultHandler {
    @Override
    public boolean check(@NotNull OcrResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        CardInfo cardInfo = getFrontCardInfo(result);
        if (cardInfo.getIdNo().length() > 0) {
            cardInfo.setBirthdate(TextUtil.getBirthDate(cardInfo.getIdNo()));
        } else if (cardInfo.getBirthdate().length() != 8) {
            cardInfo.setBirthdate("");
            return false;
        }

        return true;
    }
}
