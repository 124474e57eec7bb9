/*
 * Front-side rule that settles the gender field. It derives gender from the ID number when one is
 * present, and otherwise accepts only a single-character OCR reading in the U+4E00 to U+9FA5
 * range.
 */
package com.evtanix.hxocr.rule;

import com.evtanix.hxocr.camera.TextUtil;
import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.CardInfo;
import com.evtanix.hxocr.model.OcrResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class GenderRule extends ResultHandler {

    private final String regex = "[\u4e00-\u9fa5]";

    private final Pattern chinesePattern = Pattern.compile(regex);

    @Override
    public boolean check(@NotNull OcrResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        CardInfo cardInfo = this.getFrontCardInfo(result);
        int idLength = cardInfo.getIdNo().length();
        boolean ret;
        // A non-empty ID number wins: gender is recomputed through TextUtil.isMale, overwrites
        // whatever OCR read, and the rule always passes.
        if (idLength > 0) {
            String male = TextUtil.isMale(cardInfo.getIdNo()) ? "男" : "女";
            cardInfo.setGender(male);
            ret = true;
        } else {
            // With an empty number, for example one cleared by NameRule, "男" passes, while "男性" or
            // "M" is cleared and fails.
            String gender = cardInfo.getGender();
            Matcher match = chinesePattern.matcher(gender);

            if (gender.length() == 1 && match.find()) {
                ret = true;
            } else {
                cardInfo.setGender("");
                ret = false;
            }
        }

        return ret;
    }
}
