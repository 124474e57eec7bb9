/*
 * Back-side rule that accepts the issuing authority only if it contains at least one character in
 * the range U+4E00 to U+9FA5. Otherwise it clears the field and fails.
 */
package com.evtanix.hxocr.rule;

import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.BackCardInfo;
import com.evtanix.hxocr.model.OcrResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ChineseCharRule extends ResultHandler {
    private final String regex = "[\u4e00-\u9fa5]";

    private final Pattern chinesePattern = Pattern.compile(regex);

    @Override
    public boolean check(@NotNull OcrResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        BackCardInfo backCardInfo = getBackCardInfo(result);
        String issue = backCardInfo.getAuthority();
        // find() needs only one matching character anywhere, so text with a single such character
        // among other characters still passes.
        Matcher match = chinesePattern.matcher(issue);
        boolean yield = match.find();
        if (!yield) {
            backCardInfo.setAuthority("");
        }
        return yield;
    }
}
