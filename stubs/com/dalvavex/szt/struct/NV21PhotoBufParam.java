/*
 * Stand-in for the liveness library's frame structure (native library, not served): one captured
 * NV21 camera frame.
 */
package com.dalvavex.szt.struct;

public class NV21PhotoBufParam {
    public byte[] FeatureBuf;
    public int iWidth;
    public int iHeight;
}
