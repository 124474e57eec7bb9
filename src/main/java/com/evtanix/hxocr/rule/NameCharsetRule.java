/*
 * Front-side rule that requires the nationality field to contain at least one character in the
 * range U+4E00 to U+9FA5. Otherwise it clears the field and fails.
 */
package com.evtanix.hxocr.rule;

import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.CardInfo;
import com.evtanix.hxocr.model.OcrResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NameCharsetRule extends ResultHandler {

    private final String regex = "[\u4e00-\u9fa5]";

    private final Pattern chinesePattern = Pattern.compile(regex);

    @Override
    public boolean check(@NotNull OcrResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        CardInfo cardInfo = this.getFrontCardInfo(result);
        String name = cardInfo.getNationality();
        Matcher match = chinesePattern.matcher(name);
        // One matching character anywhere in the field is enough to pass.
        boolean yield = match.find();
        if (!yield) {
            cardInfo.setNationality("");
        }

        return yield;
    }
}
