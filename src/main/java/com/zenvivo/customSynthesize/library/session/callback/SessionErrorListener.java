/*
 * Contract for receiving an ErrorInfo together with the session type it came from.
 */
package com.zenvivo.customSynthesize.library.session.callback;

import com.zenvivo.recognize.library.h.ErrorInfo;

public interface SessionErrorListener {

    void onSessionError(ErrorInfo info, int sessionType);

}
