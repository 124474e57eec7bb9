/*
 * Back-side rule that passes only when the issuing authority is non-empty; TextUtils.isEmpty
 * counts null as empty too.
 */
package com.evtanix.hxocr.rule;

import android.text.TextUtils;

import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.BackCardInfo;
import com.evtanix.hxocr.model.OcrResult;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NonEmptyRule extends ResultHandler {

    @Override
    public boolean check(@NotNull OcrResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        BackCardInfo cardInfo = getBackCardInfo(result);
        return !TextUtils.isEmpty(cardInfo.getAuthority());
    }
}
