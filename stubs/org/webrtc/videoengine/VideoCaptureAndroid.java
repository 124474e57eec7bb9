/*
 * Stand-in for the WebRTC capture class bundled with the vendor video-chat engine (native, not
 * served). The engine stand-in captures nothing, so no camera is ever held here.
 */
package org.webrtc.videoengine;

import android.hardware.Camera;

public class VideoCaptureAndroid {
    private static Camera camera;

    public static Camera getCamera() {
        return camera;
    }
}
