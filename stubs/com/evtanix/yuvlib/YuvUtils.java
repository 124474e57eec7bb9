package com.evtanix.yuvlib;

/**
 * Stand-in for the native YUV library (libhxyuvutil, not available): the same two calls done in
 * plain Java. nv21Rotate turns an NV21 frame clockwise by 0, 90, 180 or 270 degrees (a turn by 90
 * or 270 swaps width and height); nv21ToNV12 turns it the same way and swaps each V/U pair to U/V.
 */
public class YuvUtils {

    public static void nv21Rotate(byte[] nv21, int width, int height, int rotate, byte[] dst_nv21) {
        int r = ((rotate % 360) + 360) % 360;
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst_nv21[target(x, y, width, height, r)] = nv21[y * width + x];
            }
        }
        int cw = width / 2;
        int ch = height / 2;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int to = frame + 2 * target(x, y, cw, ch, r);
                int from = frame + 2 * (y * cw + x);
                dst_nv21[to] = nv21[from];
                dst_nv21[to + 1] = nv21[from + 1];
            }
        }
    }

    public static void nv21ToNV12(byte[] nv21, int width, int height, int angle, byte[] nv12) {
        nv21Rotate(nv21, width, height, angle, nv12);
        for (int i = width * height; i + 1 < width * height * 3 / 2; i += 2) {
            byte v = nv12[i];
            nv12[i] = nv12[i + 1];
            nv12[i + 1] = v;
        }
    }

    /** Index of (x, y) of a width x height plane after a clockwise turn by r degrees. */
    private static int target(int x, int y, int width, int height, int r) {
        switch (r) {
            case 90:
                return x * height + (height - 1 - y);
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            case 270:
                return (width - 1 - x) * height + y;
            default:
                return y * width + x;
        }
    }
}
