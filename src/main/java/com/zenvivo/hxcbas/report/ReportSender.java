/*
 * Sends reports over HTTP through one shared OkHttpClient with a 30-second connect timeout and a
 * 20-second read timeout. reportError posts an error string asynchronously and only logs what
 * comes back. sendRequest runs a blocking request through the circuit breaker and returns the
 * response text to its caller.
 */
package com.zenvivo.hxcbas.report;

import android.util.Log;

import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.report.circuit.CircuitBreaker;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public final class ReportSender {
    public static final ReportSender instance = new ReportSender();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private ReportSender() {
    }

    /**
     * The argument is not read; every caller gets the same static client.
     */
    public static final OkHttpClient getClient(ReportSender sender) {
        return client;
    }

    public final void reportError(@NotNull String errorMessage) {
        // The string goes into a body labelled application/json unchanged; nothing here encodes or
        // checks it.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), errorMessage);
        Request request = new Request.Builder()
                .url("https://report.example:8443/spider/api/v1/report/message")
                .post(body)
                .build();

        // enqueue returns at once and the callbacks run on OkHttp's worker threads, so reportError
        // never blocks and returns nothing about the outcome.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                String respText;
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null && (respText = responseBody.string()) != null) {
                        // This runs for any HTTP status, because the status is never checked.
                        Logger.debug("Error response successfully" + respText);
                    }
                } catch (Exception e) {
                    Logger.debug(Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logger.error("Exception interface request failed. Error: " + Log.getStackTraceString(e));
            }
        });
    }

    @NotNull
    public final String sendRequest(int configType, @NotNull String reqText, @NotNull String bindApi) {
        // Blocks the calling thread until the breaker returns the server text, the sentinel
        // "request exception", or a fallback JSON body.
        return CircuitBreaker.instance.execute(new RequestTask(configType, bindApi, reqText));
    }
}
