/*
 * Contract with two hooks, one for when a session starts and one for when it ends.
 */
package com.zenvivo.customSynthesize.library.session.callback;

public interface SessionCallback {
    void onSessionStart();
    void onSessionEnd();
}
