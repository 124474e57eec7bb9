package com.evtanix.hxocr.camera;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * YUV格式的图片旋转
 * </p>
 */
public final class YuvRotator {

    public static final YuvRotator instance = new YuvRotator();

    @NotNull
    public final byte[] rotate(@NotNull byte[] yuv, int width, int height, int rotation) {
        Intrinsics.checkParameterIsNotNull(yuv, "yuv");
        System.currentTimeMillis();
        if (rotation == 0) {
            return yuv;
        } else {
            byte[] yuvRet = new byte[yuv.length];
            int frameSize = width * height;
            // Rotation 90 sets swap and xflip, 180 sets xflip and yflip, and 270 sets swap and
            // yflip.
            boolean swap = rotation % 180 != 0;
            boolean xflip = rotation % 270 != 0;
            boolean yflip = rotation >= 180;

            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    // Pixels in a 2x2 block share one chroma pair. With width 4 and height 2,
                    // pixel (3,1) reads chroma at 8 + 0*4 + 2 = 10.
                    int uvOffset = frameSize + (y >> 1) * width + (x & -2);
                    int yIdx = y * width + x;
                    int uIdx = uvOffset;
                    int vIdx = uvOffset + 1;
                    int iSwappedX;
                    int iSwappedY;
                    if (swap) {
                        iSwappedX = height;
                        iSwappedY = width;
                    } else {
                        iSwappedX = width;
                        iSwappedY = height;
                    }

                    int iXSrc2;
                    if (swap) {
                        iXSrc2 = y;
                    } else {
                        iXSrc2 = x;
                    }

                    int iYSrc2;
                    if (swap) {
                        iYSrc2 = x;
                    } else {
                        iYSrc2 = y;
                    }

                    if (xflip) {
                        iXSrc2 = iSwappedX - iXSrc2 - 1;
                    }

                    if (yflip) {
                        iYSrc2 = iSwappedY - iYSrc2 - 1;
                    }

                    // Destination chroma uses the rotated width. Each pair is rewritten for every
                    // pixel of its block.
                    int iDstUV = frameSize + (iYSrc2 >> 1) * iSwappedX + (iXSrc2 & -2);
                    yuvRet[iYSrc2 * iSwappedX + iXSrc2] = (byte) (yuv[yIdx] & 255);
                    yuvRet[iDstUV] = (byte) (yuv[uIdx] & 255);
                    ++iDstUV;
                    yuvRet[iDstUV] = (byte) (yuv[vIdx] & 255);
                }
            }

            return yuvRet;
        }
    }

    private YuvRotator() {
    }
}
