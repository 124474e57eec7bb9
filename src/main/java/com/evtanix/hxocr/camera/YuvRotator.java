/*
 * Rotates a frame made of a full-size luma plane followed by interleaved two-byte chroma pairs,
 * one pair per 2x2 pixel block, by 0, 90, 180 or 270. Each source pixel is mapped by an optional
 * swap of x and y and then by flips. Rotation 0 returns the input array itself; otherwise a new
 * array of the same length is filled and returned.
 */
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
                    // (x & -2) rounds x down to even and (y >> 1) halves y, so the four pixels of
                    // a 2x2 block read the same chroma pair; each chroma row is width bytes.
                    int uvOffset = frameSize + (y >> 1) * width + (x & -2);
                    int yIdx = y * width + x;
                    int uIdx = uvOffset;
                    int vIdx = uvOffset + 1;
                    int dstWidth;
                    int dstHeight;
                    if (swap) {
                        dstWidth = height;
                        dstHeight = width;
                    } else {
                        dstWidth = width;
                        dstHeight = height;
                    }

                    int dstX;
                    if (swap) {
                        dstX = y;
                    } else {
                        dstX = x;
                    }

                    int dstY;
                    if (swap) {
                        dstY = x;
                    } else {
                        dstY = y;
                    }

                    if (xflip) {
                        // Example: width 4, height 2, rotation 90, pixel x=1, y=0: the swap gives
                        // dstX=0, dstY=1 in a 2-wide, 4-high frame, the flip gives dstX=1, so the
                        // luma byte lands at index 1*2+1=3.
                        dstX = dstWidth - dstX - 1;
                    }

                    if (yflip) {
                        dstY = dstHeight - dstY - 1;
                    }

                    int iDstUV = frameSize + (dstY >> 1) * dstWidth + (dstX & -2);
                    yuvRet[dstY * dstWidth + dstX] = (byte) (yuv[yIdx] & 255);
                    // The chroma pair is written once per pixel; with even width and height the
                    // four pixels of a block write the same destination pair, so repeats store
                    // equal values.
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
