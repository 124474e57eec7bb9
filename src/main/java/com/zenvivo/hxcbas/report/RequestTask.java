/*
 * Wraps one synchronous JSON POST as a no-argument function, so the circuit breaker decides
 * whether it runs at all. The URL comes from the config chosen by configType, and every failure
 * path ends in the same sentinel text.
 */
package com.zenvivo.hxcbas.report;

import com.zenvivo.hxcbas.manager.ConfigResolver;
import com.zenvivo.hxcbas.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

final class RequestTask extends Lambda<String> implements Function0<String> {
    final int configType;
    final String bindApi;
    final String reqText;

    @Override
    @NotNull
    public final String invoke() {
        String respText;
        try {
            // The path is joined to the configured base by plain concatenation, with no slash
            // added or removed.
            String url = ConfigResolver.INSTANCE.getProcessor(this.configType).getConfig().getCbasUrl() + this.bindApi;
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), this.reqText);
            Request request = (new Request.Builder()).url(url).post(body).build();
            // execute() blocks until a response arrives or an exception is thrown; any exception
            // lands in the catch below.
            Response response = ReportSender.getClient(ReportSender.instance).newCall(request).execute();
            ResponseBody responseBody = response.body();
            // A missing body or a non-success status is treated the same as a thrown error.
            if (responseBody == null || (respText = responseBody.string()) == null || !response.isSuccessful()) {
                respText = "request exception";
            }

            Logger.debug("url = " + url + "\nreqText = " + this.reqText + "\nrespText = " + respText);
        } catch (Exception e) {
            Logger.error("Network request failed. Error: " + e.getMessage());
            // The circuit breaker compares against this exact string to count a failure, so both
            // places must change together.
            respText = "request exception";
        }

        return respText;
    }

    RequestTask(int configType, String bindApi, String reqText) {
        // The 0 is the arity that the Kotlin Lambda base class expects for a no-argument function.
        super(0);
        this.configType = configType;
        this.bindApi = bindApi;
        this.reqText = reqText;
    }
}
