/*
 * Callback that reports a current progress value and a final state value.
 */
package com.zenvivo.customSynthesize.library.listener;

public interface ProgressListener {
    void onProgress(int current);
    void onFinish(int states);
}
