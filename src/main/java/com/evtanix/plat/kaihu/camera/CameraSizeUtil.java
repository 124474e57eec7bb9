package com.evtanix.plat.kaihu.camera;

import com.evtanix.plat.kaihu.support.CameraManager2;

/**
 * Picture sizes of the upload pages.
 */
public class CameraSizeUtil {

    /**
     * The box a picture is loaded into (aspect kept), as CameraManager2's upload limit.
     */
    public static class ImageLoadOption extends CameraManager2.Dimension {
        public ImageLoadOption(int maxWidth, int maxHeight) {
            super(maxWidth, maxHeight);
        }
    }
}
