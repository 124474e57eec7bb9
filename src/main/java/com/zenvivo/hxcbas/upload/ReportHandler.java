/*
 * Single-method contract shared by the upload controllers, plus a static helper that logs an error
 * message and forwards it as an ErrorParam to the processor ConfigResolver returns for the given
 * code.
 */
package com.zenvivo.hxcbas.upload;

import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.manager.ConfigResolver;
import com.zenvivo.hxcbas.param.BaseParam;
import com.zenvivo.hxcbas.param.ErrorParam;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public interface ReportHandler {

    void handleReport(@NotNull BaseParam paramModel);

    final class DefaultReportHandler {

        public static void report(ReportHandler handler, int errorCode, @NotNull String errorMessage) {
            Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
            Logger.error(errorMessage);
            // The handler argument is not used; the target processor depends only on errorCode.
            ConfigResolver.INSTANCE.getProcessor(errorCode).process(new ErrorParam(errorMessage, errorCode));
        }

    }

}
