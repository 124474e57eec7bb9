/*
 * Stand-in for the liveness library's output structure (native library, not served): the JPEG of
 * the best face photo.
 */
package com.dalvavex.szt.struct;

public class OFDataParam {
    public byte[] DataBuf;
}
