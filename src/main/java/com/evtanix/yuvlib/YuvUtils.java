package com.evtanix.yuvlib;

/**
 * YUV数据处理工具
 *
 */
public class YuvUtils {

    static {
        // Loaded when the class initializes, and if loading fails, using this class fails with an
        // error. An NV21 frame holds width*height*3/2 bytes, e.g. 640x480 gives 460800.
        System.loadLibrary("hxyuvutil");
    }

    /**
     * YUV NV21数据旋转
     *
     * @param nv21 nv21格式的数据
     * @param width nv21数据的宽
     * @param height nv21数据的高
     * @param rotate 需要旋转的角度
     * @param dst_nv21 旋转后的nv21数据
     */
    public static native void nv21Rotate(byte[] nv21, int width, int height, int rotate, byte[] dst_nv21);

    /**
     * YUV NV21转NV12格式
     *
     * @param nv21 nv21格式的数据
     * @param width 宽度
     * @param height 高度
     * @param angle 旋转角度
     * @param nv12 nv12格式的数据
     */
    public static native void nv21ToNV12(byte[] nv21, int width, int height, int angle, byte[] nv12);

}
