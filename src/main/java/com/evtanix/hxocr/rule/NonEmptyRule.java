package com.evtanix.hxocr.rule;

import android.text.TextUtils;

import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.CardInfo;
import com.evtanix.hxocr.model.OcrResult;

import kotlin.jvm.d.g;

import org.jetbrains.annotations.NotNull;

/**
 * Passes only when the issue authority is non-empty. Both null and "" fail.
 */
public final class NonEmptyRule extends ResultHandler {

    @Override
    public boolean check(@NotNull OcrResult result) {
        g.f(result, "result");
        CardInfo cardInfo = getFrontCardInfo(result);
        return !TextUtils.isEmpty(cardInfo.getIssueAuthority());
    }
}
