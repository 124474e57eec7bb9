package com.zenvivo.recognize.library.callback;

import com.zenvivo.recognize.library.h.RecognizeResult;

/**
 * Results of one recognition session as they come from the server.
 */
public interface RecognizeCallback {
    void onResult(RecognizeResult result);

    void onCurrentResult(String result);

    void onError(int code, String message);
}
