/*
 * Front-side rule that rejects a name containing any digit by clearing it, and also fails on an
 * empty name.
 */
package com.evtanix.hxocr.rule;

import android.text.TextUtils;

import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.CardInfo;
import com.evtanix.hxocr.model.OcrResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DigitFreeRule extends ResultHandler {

    private final String regex = ".*\\d+.*";

    private final Pattern digitPattern = Pattern.compile(regex);

    @Override
    public boolean check(@NotNull OcrResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        CardInfo cardInfo = this.getFrontCardInfo(result);
        Matcher match = digitPattern.matcher(cardInfo.getName());

        // Example: a name read as "张3" matches, is cleared to "", and the empty check below then
        // returns false.
        if (match.find()) {
            cardInfo.setName("");
        }

        // TextUtils.isEmpty also treats null as empty. The net result is true only for a non-empty
        // name with no digit.
        if (TextUtils.isEmpty(cardInfo.getName())) {
            return false;
        } else if (match.find()) {
            return false;
        } else {
            return true;
        }
    }
}
