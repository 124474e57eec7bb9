/*
 * Callback that receives one raw camera frame as bytes, together with its width and height.
 */
package com.evtanix.hxocr.chain;

import org.jetbrains.annotations.NotNull;

public interface FrameListener {
    void onFrame(@NotNull byte[] image, int width, int height);
}
