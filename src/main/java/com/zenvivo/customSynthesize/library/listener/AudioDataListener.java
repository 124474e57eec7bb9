/*
 * Receives each piece of synthesized audio with its result metadata, or an error code and message.
 */
package com.zenvivo.customSynthesize.library.listener;

import com.zenvivo.customSynthesize.library.model.AudioResult;

public interface AudioDataListener {
    void onAudioData(byte[] data, AudioResult result);
    void onError(int code, String msg);
}
