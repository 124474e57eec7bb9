package com.zenvivo.customSynthesize.library.session.callback;

import com.zenvivo.customSynthesize.library.session.SessionErrorInfo;

/**
 * Receives session errors together with the int session type that raised them.
 */
public interface SessionErrorListener {

    void onSessionError(SessionErrorInfo info, int sessionType);

}
